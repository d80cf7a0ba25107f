/*
 * Lists what ChatFragment asks of its presenter. The fragment first passes the contact, number,
 * emergency and receiving flags and emergency answers, then calls initChat for a live chat or
 * showHistory for a stored log. After that it forwards sends, typing, button clicks, picked photos
 * and locations, and calls disconnect on destroy or when the user confirms ending the chat.
 */
package th.or.qualetro.livechat.Chat;

import th.or.qualetro.livechat.Models.Contact;
import th.or.qualetro.livechat.Models.LocationImpl;

interface ChatPresenter {
    void setContact(Contact contact);

    void setContactNumber(String contactNumber);

    void setIsEmergency(boolean isEmergency);

    void setIsReceiving(boolean isReceiving);

    void setEmergencyQuestions(boolean[] emergencyQuestions);

    void initChat();

    void showHistory(long logId);

    void sendMessage(String message);

    /**
     * Receives the whole current text of the input field after every edit, including an empty
     * string after a send clears it.
     */
    void sendRealTimeMessage(String changedText);

    void onCloseButtonClick();

    void onOutgoingButtonClick();

    void onBackButtonClick();

    void onSelectPhoto(String photoPath);

    void onChooseLocation(LocationImpl location);

    void onCancelUploadButtonClick();

    void onIncreaseFontSizeButtonClick();

    void onDecreaseFontSizeButtonClick();

    void onSendMoreButtonClick();

    void disconnect();
}
