/*
 * Runs the edit-contact screen. It shows first and last name fields, a photo, and a table of phone
 * and SIP rows, and it passes every user action to an EditContactPresenterImpl created in
 * onCreateView. The presenter sends data back through the EditContactView methods and builds the
 * row table by calling the separator and row methods in order. The field firstSipAddressIndex
 * records where the SIP section starts in that table, so new phone rows are placed above it.
 * Saving waits for the write-contacts permission, applies the presenter's batch to the contacts
 * provider, refreshes the contact cache and then navigates back through the listener.
 */
package th.or.qualetro.livechat.EditContact;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import th.or.qualetro.livechat.Adapters.MainActivityFragmentAdapter;
import th.or.qualetro.livechat.Dialogs.MediaSourceSelectDialog;
import th.or.qualetro.livechat.LiveChatApplication;
import th.or.qualetro.livechat.Managers.ContactsManager;
import th.or.qualetro.livechat.Managers.PermissionManager;
import th.or.qualetro.livechat.Models.Contact;
import th.or.qualetro.livechat.R;
import th.or.qualetro.livechat.Ui.CircleImageView;
import th.or.qualetro.livechat.Utils.FileUtil;

public class EditContactFragment extends Fragment implements EditContactView {

    /**
     * Navigation callbacks, set only through newInstance.
     */
    private MainActivityFragmentAdapter.ContactFragmentListener mListener;
    private EditText contactFirstName;
    private EditText contactLastName;
    private CircleImageView contactPicture;
    private TableLayout controls;
    private EditContactPresenter presenter;
    private AlertDialog showingDialog;
    /**
     * Copies what the presenter was told. applyContentProviderOperation reads it to choose where
     * to return after saving. It stays true when the fragment has no arguments.
     */
    private boolean isNewContact = true;
    /**
     * Index in controls of the SIP separator, or of the first SIP row; -1 until a SIP section
     * exists. Empty phone rows are inserted at this index, and it shifts by one whenever a phone
     * row is added above it or removed.
     */
    private int firstSipAddressIndex = -1;

    public static EditContactFragment newInstance(MainActivityFragmentAdapter.ContactFragmentListener listener) {
        EditContactFragment editContactFragment = new EditContactFragment();
        editContactFragment.setContactFragmentListener(listener);
        return editContactFragment;
    }

    private void setContactFragmentListener(MainActivityFragmentAdapter.ContactFragmentListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        presenter = new EditContactPresenterImpl(this);
        View rootView = inflater.inflate(R.layout.fragment_edit_contact, container, false);
        contactFirstName = rootView.findViewById(R.id.contactFirstName);
        contactLastName = rootView.findViewById(R.id.contactLastName);
        contactPicture = rootView.findViewById(R.id.contactPicture);
        controls = rootView.findViewById(R.id.controls);
        // The table starts empty; the presenter's showContactData adds every row.
        controls.removeAllViews();
        // A serialized Contact under "contact" means an edit. Arguments without one mean a new
        // contact, built from an empty Contact.
        if (getArguments() != null) {
            Contact contact = (Contact) getArguments().getSerializable("contact");
            isNewContact = contact == null;
            presenter.setIsNewContact(isNewContact);
            if (contact != null) {
                presenter.setContact(contact);
            } else {
                presenter.setContact(new Contact());
            }
        } else {
            presenter.setIsNewContact(true);
        }
        // Must run after setIsNewContact and setContact, because the presenter reads both to fill
        // the names, photo and rows.
        presenter.showContactData();
        rootView.findViewById(R.id.cancel)
                .setOnClickListener(view -> presenter.onCancelButtonClick());
        // The keyboard is hidden first. The save runs only with write-contacts permission, and
        // onRequestPermissionsResult resumes the same save when that request comes back granted.
        rootView.findViewById(R.id.ok).setOnClickListener(view -> {
            hideKeyboard();
            new PermissionManager(EditContactFragment.this)
                    .checkIsWriteContactsGrant(() -> presenter.onOkButtonClick());
        });
        contactPicture.setOnClickListener(view -> presenter.onContactPictureClick());
        return rootView;
    }

    @Override
    public void showContactFirstName(String firstName) {
        contactFirstName.setText(firstName);
    }

    @Override
    public void showContactLastName(String lastName) {
        contactLastName.setText(lastName);
    }

    @Override
    public void showContactPhoto(Bitmap bitmap) {
        contactPicture.setImageBitmap(bitmap);
    }

    @Override
    public void showDialog(AlertDialog alertDialog) {
        // Kept so that dismissShowingDialog can close it from the presenter's dialog callbacks; a
        // newer dialog replaces the reference.
        showingDialog = alertDialog;
        showingDialog.show();
    }

    @Override
    public void dismissShowingDialog() {
        // Null until the first dialog has been shown.
        if (showingDialog != null) showingDialog.dismiss();
    }

    @Override
    public void addPhoneSeparatorToControls() {
        View seperator = View.inflate(getContext(), R.layout.cell_contact_phone_seperator, null);
        controls.addView(seperator);
    }

    @Override
    public void addPhoneNumberToControls(String number, boolean isSip,
            final EditContactListener listener) {
        View numberView = View.inflate(getContext(), R.layout.cell_edit_contact_row, null);
        EditText numberOrAddress = numberView.findViewById(R.id.numberOrAddress);
        // The watcher is attached before setText, so filling the row also reports its starting
        // value to the listener.
        initNumberEdt(numberOrAddress, isSip, listener);
        numberOrAddress.setText(number);
        ImageView btnDelete = numberView.findViewById(R.id.deleteOrAdd);
        btnDelete.setImageResource(R.drawable.list_delete);
        btnDelete.setOnClickListener(createOnDeleteButtonClickListener(numberView, listener, isSip));
        // Records the first SIP row's position only when no SIP separator has set the index
        // already.
        if (isSip && firstSipAddressIndex == -1) {
            firstSipAddressIndex = controls.getChildCount();
        }
        controls.addView(numberView);
    }

    /**
     * Adds an empty row with an add icon. The first tap turns it into a delete button and asks the
     * listener for another empty row of the same kind.
     */
    @Override
    public void addEmptyRowToControls(final boolean isSip, final EditContactListener listener) {
        final View rowView = View.inflate(getContext(), R.layout.cell_edit_contact_row, null);
        initNumberEdt(rowView.findViewById(R.id.numberOrAddress), isSip, listener);
        final ImageView addOrDelete = rowView.findViewById(R.id.deleteOrAdd);
        addOrDelete.setImageResource(R.drawable.ic_add);
        addOrDelete.setOnClickListener(view -> {
            addOrDelete.setImageResource(R.drawable.list_delete);
            listener.onAddButtonClick();
            // The new phone row went in at firstSipAddressIndex, which pushed the SIP section down
            // by one. For example, with the SIP separator at 3, the new row is inserted at 3, the
            // separator moves to 4, and the index becomes 4. SIP rows are appended at the end, so
            // they leave the index alone.
            if (!isSip) firstSipAddressIndex++;
            // Replaced so that later taps delete this row instead of adding more rows.
            addOrDelete.setOnClickListener(
                    createOnDeleteButtonClickListener(rowView, listener, isSip));
        });
        // A phone row goes just above the SIP section when that index lies inside the table.
        // Otherwise, and for every SIP row, the row is appended at the end.
        if (!isSip && firstSipAddressIndex != -1
                && firstSipAddressIndex < controls.getChildCount()) {
            controls.addView(rowView, firstSipAddressIndex);
        } else {
            controls.addView(rowView);
        }
    }

    /**
     * Tells the listener first, so the presenter drops or deletes the value, and then removes the
     * row from the table.
     */
    private View.OnClickListener createOnDeleteButtonClickListener(
            final View parentView, final EditContactListener listener, boolean isSip) {
        return view -> {
            listener.onDeleteButtonClick();
            controls.removeView(parentView);
            // A removed phone row sat above the SIP section, so the section's start moves up by
            // one.
            if (!isSip) firstSipAddressIndex--;
        };
    }

    /**
     * SIP rows get an email-style text keyboard and phone rows a phone keypad. Each text change
     * sends the field's whole current text to the listener, not just the change.
     */
    private void initNumberEdt(
            final EditText numberEdt,
            boolean isSip,
            final EditContactListener listener) {
        numberEdt.setInputType(isSip ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS : InputType.TYPE_CLASS_PHONE);
        numberEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                listener.onNumberOrAddressChange(numberEdt.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void backToContactDetail(Contact contact) {
        mListener.showContactDetailFragment(contact);
    }

    @Override
    public void backToContactList() {
        mListener.backToContactListFragment();
    }

    @Override
    public void applyContentProviderOperation(ArrayList<ContentProviderOperation> ops) {
        Toast.makeText(getContext(), getText(R.string.updating), Toast.LENGTH_SHORT).show();
        try {
            // Applies the whole batch in one call. The contacts cache is refreshed only after that
            // succeeds, and its callback picks the next screen from isNewContact.
            getActivity().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            ContactsManager.getInstance(getContext()).refreshContacts(
                    (phoneContacts, sipContacts) -> {
                        if (isNewContact) {
                            backToContactList();
                        } else {
                            backToContactDetail(presenter.getContact());
                        }
                    });

        } catch (RemoteException | OperationApplicationException e) {
            // On failure the stack trace is printed, the user is told, and the screen stays open.
            e.printStackTrace();
            Toast.makeText(getContext(), getText(R.string.on_fail_message), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public String getFirstName() {
        return contactFirstName.getText().toString();
    }

    @Override
    public String getLastName() {
        return contactLastName.getText().toString();
    }

    @Override
    public void addSipSeparatorToControls() {
        // Saves the separator's own index before adding it, so empty phone rows are later inserted
        // just above it.
        firstSipAddressIndex = controls.getChildCount();
        View seperator = View.inflate(getContext(), R.layout.cell_contact_sip_seperator, null);
        controls.addView(seperator);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only a granted first result for the contacts write permission resumes the save; anything
        // else leaves the form as it is.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == PermissionManager.REQUEST_PERMISSION_WRITE_CONTACTS_CODE) {
                presenter.onOkButtonClick();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled pick, leaves the current photo
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // picked from gallery
            if (requestCode == MediaSourceSelectDialog.SELECT_PICTURE) {
                String mediaPath =
                        FileUtil.getImagePathFromResult(LiveChatApplication.getContext(), data);
                // A gallery pick supplies a new path, which must be stored before it is decoded.
                presenter.setMediaPath(mediaPath);
                presenter.setContactPictureBitmapFromMediaPath();
            // taken with the camera into the path already set
            } else if (requestCode == MediaSourceSelectDialog.TAKE_PICTURE) {
                presenter.setContactPictureBitmapFromMediaPath();
            }
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Any view in the window can supply the window token; the first-name field is used.
        inputMethodManager.hideSoftInputFromWindow(contactFirstName.getWindowToken(), 0);
    }

    @Override
    public Fragment getFragment() {
        // Given to the presenter so that the media-source dialog is built against this fragment.
        return this;
    }
}
