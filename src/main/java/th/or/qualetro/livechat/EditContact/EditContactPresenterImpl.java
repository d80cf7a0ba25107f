/*
 * Holds the state behind the edit-contact screen and turns it into contacts-provider changes.
 * showContactData fills the view with names, a photo and one NewOrUpdatedNumberOrAddress per phone
 * or SIP row. Each entry is wired to its row's listener, so edits, deletes and adds keep the list
 * in step with the screen. On save, onOkButtonClick collects name and photo operations plus each
 * row's save operations into the shared ops batch and hands it to the view to apply. For an
 * existing contact the photo does not go through the batch; it is written straight to the
 * provider.
 */
package th.or.qualetro.livechat.EditContact;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import th.or.qualetro.livechat.Dialogs.MediaSourceSelectDialog;
import th.or.qualetro.livechat.LiveChatApplication;
import th.or.qualetro.livechat.Models.Contact;
import th.or.qualetro.livechat.Models.NewOrUpdatedNumberOrAddress;
import th.or.qualetro.livechat.R;
import th.or.qualetro.livechat.Utils.ContactsUtil;

import timber.log.Timber;

class EditContactPresenterImpl implements EditContactPresenter {

    /**
     * Marks SIP entries in the contact's list. It decides which section a value belongs to and is
     * stripped before display.
     */
    private static final String SIP_PREFIX = "sip:";

    /**
     * Parsed from the contact's ID. createNewContact resets it to 0, and it then serves as the
     * batch index of the raw-contact insert.
     */
    private int contactID;
    private EditContactView mView;
    /**
     * Holds one entry per row on screen, in insertion order; a row removed on screen is removed
     * here too.
     */
    private ArrayList<NewOrUpdatedNumberOrAddress> numberOrAddresses;
    private Contact mContact;
    private String mMediaPath;
    private Bitmap contactPictureBitmap;
    /**
     * Operations collect here over the whole edit: row deletes add to it as they happen, and
     * onOkButtonClick appends the rest.
     */
    private ArrayList<ContentProviderOperation> ops;
    private boolean isNewContact;

    EditContactPresenterImpl(EditContactView editContactView) {
        mView = editContactView;
        numberOrAddresses = new ArrayList<>();
        ops = new ArrayList<>();
    }

    @Override
    public void setContact(Contact contact) {
        mContact = contact;
        // Integer.parseInt throws NumberFormatException when the ID is not a decimal integer.
        contactID = Integer.parseInt(contact.getID());
    }

    @Override
    public Contact getContact() {
        return mContact;
    }

    @Override
    public void setIsNewContact(boolean isNewContact) {
        this.isNewContact = isNewContact;
    }

    @Override
    public void onCancelButtonClick() {
        if (!isNewContact) {
            mView.backToContactDetail(mContact);
        } else {
            mView.backToContactList();
        }
    }

    @Override
    public void onOkButtonClick() {
        String firstName = mView.getFirstName();
        String lastName = mView.getLastName();
        List<String> newAddresses = new ArrayList<>();
        // For a new contact, the raw-contact insert must be the batch's first operation, because
        // createNewContact's back-references point at index 0.
        if (isNewContact) {
            createNewContact(firstName, lastName, contactPictureBitmap);
        } else {
            updateExistingContact(firstName, lastName, contactPictureBitmap);
        }
        for (NewOrUpdatedNumberOrAddress number : numberOrAddresses) {
            // This local ops shadows the field inside the loop. A row with nothing to save returns
            // null and is skipped.
            ArrayList<ContentProviderOperation> ops = number.save();
            if (ops != null) {
                this.ops.addAll(ops);
            }
            // Every remaining row adds its current value, so the contact's list is rebuilt from
            // the form.
            newAddresses.add(number.getNewNumberOrAddress());
        }
        mContact.setNumberOrAddresses(newAddresses);
        // Here ops refers to the field again, the full batch.
        mView.applyContentProviderOperation(ops);
    }

    @Override
    public void onContactPictureClick() {
        // A gallery pick returns its own path through the fragment's onActivityResult. The camera
        // path is stored now because the later TAKE_PICTURE result only decodes the path already
        // held.
        AlertDialog dialog = MediaSourceSelectDialog.create(mView.getFragment(), false,
                new MediaSourceSelectDialog.Listener() {
                    @Override
                    public void onClickCancel() {
                        mView.dismissShowingDialog();
                    }

                    @Override
                    public void onClickTakeNew(String mediaPath) {
                        mMediaPath = mediaPath;
                        mView.dismissShowingDialog();
                    }

                    @Override
                    public void onClickSelectFromGallery() {
                        mView.dismissShowingDialog();
                    }
                });
        mView.showDialog(dialog);
    }

    private void updateExistingContact(String firstName, String lastName, Bitmap bitmap) {
        // When both name fields are empty, nothing is written, not even the photo. The update
        // selects this contact's structured-name data rows by contact ID and MIME type.
        if (!firstName.isEmpty() || !lastName.isEmpty()) {
            String where =
                    ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE
                            + "='" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                            + "'";
            String[] params = new String[] { String.valueOf(contactID) };
            ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                    .withSelection(where, params)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName)
                    .build());
            if (bitmap != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 75 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 75, bos);
                // The photo is written at once through setPhoto, before the batch is applied, and
                // is not a batch operation.
                setPhoto(bos.toByteArray());
                try {
                    bos.flush();
                } catch (IOException e) {
                    Timber.e(e);
                }
            }
        }
    }

    private void createNewContact(String firstName, String lastName, Bitmap bitmap) {
        // 0 is the index in ops of the raw-contact insert below; the data rows use it as their
        // back-reference.
        contactID = 0;
        // A null account type and account name create the raw contact without a sync account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        // The name row is added only when at least one name is non-empty; the photo below does not
        // depend on the names.
        if (!firstName.isEmpty() || !lastName.isEmpty()) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, contactID)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName)
                    .build());
        }
        if (bitmap != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 75, bos);
            // The raw contact exists only once the batch runs, so the photo row goes in the batch.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, contactID)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, bos.toByteArray())
                    .build());
            try {
                bos.flush();
            } catch (IOException e) {
                Timber.e(e);
            }
        }
    }

    /**
     * Returns the _ID of the first raw contact under the given contact, or 0 when none matches.
     * The loop stops after reading one row.
     */
    private long getRawId(long contactId) {
        long rawId = 0;
        String where = ContactsContract.RawContacts.CONTACT_ID + "='" + contactId + "'";
        try (Cursor cursor = LiveChatApplication.getContext()
                .getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                        new String[] { ContactsContract.RawContacts._ID }, where, null, null)) {
            while (cursor.moveToNext()) {
                rawId = cursor.getLong(0);
                break;
            }
        }
        return rawId;
    }

    /**
     * Writes the bytes straight to the raw contact's display photo through a descriptor opened
     * "rw". An IO error is logged and shown.
     */
    private void setPhoto(byte[] bytes) {
        if (bytes == null) return;
        // When no raw contact matches, the URI ends in /0.
        Uri rawContactUri =
                ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, getRawId(contactID));
        Uri photoUri = Uri.withAppendedPath(rawContactUri,
                ContactsContract.RawContacts.DisplayPhoto.CONTENT_DIRECTORY);
        try {
            AssetFileDescriptor fd =
                    mView.getContext().getContentResolver().openAssetFileDescriptor(photoUri, "rw");
            OutputStream os = fd.createOutputStream();
            os.write(bytes);
            os.close();
            fd.close();
        } catch (IOException e) {
            Timber.e(e);
            Toast.makeText(mView.getContext(), R.string.on_fail_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showContactData() {
        // A new contact keeps the layout's empty names and default picture; only the number rows
        // are built.
        if (!isNewContact) {
            mView.showContactFirstName(
                    ContactsUtil.getContactFirstName(mView.getContext(), String.valueOf(contactID)));
            mView.showContactLastName(
                    ContactsUtil.getContactLastName(mView.getContext(), String.valueOf(contactID)));
            // The photo is chosen in this order: the in-memory bitmap, then the photo URI, then
            // this default. The default also stays when the URI fails to load.
            Bitmap bitmap = BitmapFactory.decodeResource(mView.getContext().getResources(),
                    R.drawable.ic_unknown_contact);
            if (mContact.getPhoto() != null) {
                bitmap = mContact.getPhoto();
            } else if (mContact.getPhotoUri() != null) {
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(
                            mView.getContext().getContentResolver(), mContact.getPhotoUri());
                } catch (IOException e) {
                    Timber.e(e);
                }
            }
            mView.showContactPhoto(bitmap);
        }
        showContactNumbers();
    }

    @Override
    public void setMediaPath(String mediaPath) {
        mMediaPath = mediaPath;
    }

    @Override
    public void setContactPictureBitmapFromMediaPath() {
        // decodeFile returns null for a missing or unreadable path. The view then shows no
        // picture, and no photo is saved.
        contactPictureBitmap = BitmapFactory.decodeFile(mMediaPath);
        mView.showContactPhoto(contactPictureBitmap);
    }

    /**
     * Expects phone and SIP values to be grouped. A separator goes before the first value and at
     * each change of kind, and each section closes with an empty row. For example, ["123",
     * "sip:a"] gives: phone separator, 123, empty phone row, SIP separator, a, empty SIP row. An
     * empty list gives both separators with one empty row each; a SIP-only list has no phone
     * section.
     */
    private void showContactNumbers() {
        String previousNumber = "";
        for (String number : mContact.getNumberOrAddresses()) {
            if (previousNumber.isEmpty()) {
                if (number.startsWith(SIP_PREFIX)) {
                    mView.addSipSeparatorToControls();
                } else {
                    mView.addPhoneSeparatorToControls();
                }
            } else {
                if (previousNumber.startsWith(SIP_PREFIX) && !number.startsWith(SIP_PREFIX)) {
                    addEmptyRow(true);
                    mView.addPhoneSeparatorToControls();
                } else if (!previousNumber.startsWith(SIP_PREFIX) && number.startsWith(SIP_PREFIX)) {
                    addEmptyRow(false);
                    mView.addSipSeparatorToControls();
                }
            }
            boolean isSip = false;
            String tempNumber = number;
            if (number.startsWith(SIP_PREFIX)) {
                isSip = true;
                // replace removes every "sip:" in the value, not only the leading one.
                tempNumber = number.replace(SIP_PREFIX, "");
            }
            NewOrUpdatedNumberOrAddress address;
            // The argument order selects a different constructor for new and for existing
            // contacts.
            if (isNewContact) {
                address = new NewOrUpdatedNumberOrAddress(isSip, tempNumber);
            } else {
                address = new NewOrUpdatedNumberOrAddress(tempNumber, isSip);
            }
            address.setNewContact(isNewContact);
            address.setContactID(contactID);
            address.setContext(mView.getContext());
            numberOrAddresses.add(address);
            // A copy is needed because isSip is reassigned, and the anonymous listener can capture
            // only effectively final locals.
            final boolean finalIsSip = isSip;
            mView.addPhoneNumberToControls(tempNumber, isSip, new EditContactView.EditContactListener() {
                @Override
                public void onNumberOrAddressChange(String newNumberOrAddress) {
                    address.setNewNumberOrAddress(newNumberOrAddress);
                }

                @Override
                public void onDeleteButtonClick() {
                    // The delete operation joins the batch now and the entry is dropped, so the
                    // save will not write it back.
                    ops.add(address.delete());
                    numberOrAddresses.remove(address);
                }

                @Override
                public void onAddButtonClick() {
                    addEmptyRow(finalIsSip);
                }
            });
            previousNumber = number;
        }
        if (previousNumber.isEmpty()) {
            mView.addPhoneSeparatorToControls();
            addEmptyRow(false);
            mView.addSipSeparatorToControls();
            addEmptyRow(true);
        } else {
            // A phone-only list still needs a SIP section, created after its empty phone row.
            if (!previousNumber.startsWith(SIP_PREFIX)) {
                addEmptyRow(false);
                mView.addSipSeparatorToControls();
            }
            addEmptyRow(true);
        }
    }

    private void addEmptyRow(final boolean isSip) {
        // Created with no old value. It joins the list at once, so on OK its save() is called even
        // if the row was left empty.
        final NewOrUpdatedNumberOrAddress tempAddress = new NewOrUpdatedNumberOrAddress(isSip);
        tempAddress.setContactID(contactID);
        tempAddress.setContext(mView.getContext());
        tempAddress.setNewContact(isNewContact);
        numberOrAddresses.add(tempAddress);
        mView.addEmptyRowToControls(isSip, new EditContactView.EditContactListener() {
            @Override
            public void onNumberOrAddressChange(String newNumberOrAddress) {
                tempAddress.setNewNumberOrAddress(newNumberOrAddress);
            }

            @Override
            public void onDeleteButtonClick() {
                // An empty row never had an old value, so there is nothing in the provider to delete.
                numberOrAddresses.remove(tempAddress);
            }

            @Override
            public void onAddButtonClick() {
                // Each add tap on an empty row requests another empty row of the same kind.
                addEmptyRow(isSip);
            }
        });
    }
}
