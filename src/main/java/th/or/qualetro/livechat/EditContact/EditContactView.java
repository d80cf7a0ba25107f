/*
 * Screen-side contract that the presenter drives: showing names, photo and dialogs, building the
 * phone and SIP row table, navigating back, applying the save batch and reading the typed names.
 */
package th.or.qualetro.livechat.EditContact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import th.or.qualetro.livechat.Models.Contact;

interface EditContactView {
    void showContactFirstName(String contactFirstName);

    void showContactLastName(String contactLastName);

    void showContactPhoto(Bitmap bitmap);

    void showDialog(AlertDialog dialog);

    void dismissShowingDialog();

    void addPhoneSeparatorToControls();

    void addPhoneNumberToControls(String contactNumberOrAddress, boolean isSip,
            EditContactListener listener);

    void addEmptyRowToControls(boolean isSip, EditContactListener listener);

    void backToContactDetail(Contact contact);

    void backToContactList();

    void applyContentProviderOperation(ArrayList<ContentProviderOperation> ops);

    String getFirstName();

    String getLastName();

    void addSipSeparatorToControls();

    Fragment getFragment();

    Context getContext();

    /**
     * Per-row callbacks from the view to the presenter. A text change passes the row's whole text,
     * delete removes the row, and add asks for another empty row.
     */
    interface EditContactListener {
        void onNumberOrAddressChange(String newNumberOrAddress);

        void onDeleteButtonClick();

        void onAddButtonClick();
    }
}
