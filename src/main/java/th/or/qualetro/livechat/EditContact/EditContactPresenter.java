/*
 * Presenter contract for the edit-contact screen. It holds the contact and the new-or-existing
 * flag, handles save, cancel and photo choice, and fills the form.
 */
package th.or.qualetro.livechat.EditContact;

import th.or.qualetro.livechat.Models.Contact;

interface EditContactPresenter {

    void setContact(Contact contact);

    void setIsNewContact(boolean isNewContact);

    Contact getContact();

    void onCancelButtonClick();

    void onOkButtonClick();

    void onContactPictureClick();

    void showContactData();

    void setMediaPath(String mediaPath);

    void setContactPictureBitmapFromMediaPath();
}
