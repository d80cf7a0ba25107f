/*
 * Models one pending change to a contact's phone number or SIP address and turns it into
 * ContentProviderOperations that the caller applies itself. save inserts when there is no old
 * value and updates when old and new differ, while delete removes the old value. Phone numbers go
 * into Phone rows and SIP addresses into Im rows with the custom protocol Sip. The builders read
 * the contact ID, the new-contact flag and, for SIP addresses or existing contacts, the context,
 * so callers set these before calling save.
 */
package th.or.qualetro.livechat.Models;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

import th.or.qualetro.livechat.R;

public class NewOrUpdatedNumberOrAddress {

    private Context mContext;
    private String TAG = getClass().getSimpleName();
    /**
     * Value already stored on the contact; null means there is none, so save inserts instead of
     * updating.
     */
    private String oldNumberOrAddress;
    private String newNumberOrAddress;
    private boolean isSipAddress;
    /**
     * When true, inserted rows point at the raw contact created by operation 0 of the caller's
     * batch rather than at an existing raw contact.
     */
    private boolean isNewContact;
    /**
     * Aggregated contact ID, used in the update and delete selections and to look up a raw contact
     * for inserts.
     */
    private int contactID;

    public NewOrUpdatedNumberOrAddress() {
        oldNumberOrAddress = null;
        newNumberOrAddress = null;
        isSipAddress = false;
    }

    public NewOrUpdatedNumberOrAddress(boolean isSipAddress) {
        oldNumberOrAddress = null;
        newNumberOrAddress = null;
        this.isSipAddress = isSipAddress;
    }

    /**
     * For adding a value; the old one stays null.
     */
    public NewOrUpdatedNumberOrAddress(boolean isSipAddress, String newNumberOrAddress) {
        oldNumberOrAddress = null;
        this.newNumberOrAddress = newNumberOrAddress;
        this.isSipAddress = isSipAddress;
    }

    /**
     * For editing or deleting an existing value; the new one is set later through
     * setNewNumberOrAddress.
     */
    public NewOrUpdatedNumberOrAddress(String oldNumberOrAddress, boolean isSipAddress) {
        this.oldNumberOrAddress = oldNumberOrAddress;
        newNumberOrAddress = null;
        this.isSipAddress = isSipAddress;
    }

    public boolean isNewContact() {
        return isNewContact;
    }

    public void setNewContact(boolean newContact) {
        isNewContact = newContact;
    }

    public int getContactID() {
        return contactID;
    }

    public void setContactID(int contactID) {
        this.contactID = contactID;
    }

    public void setNewNumberOrAddress(String newNumberOrAddress) {
        this.newNumberOrAddress = newNumberOrAddress;
    }

    public String getNewNumberOrAddress() {
        return newNumberOrAddress;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Returns null when there is nothing to do, and the add and update helpers return an empty
     * list for an empty new value, so callers must handle both cases. For example, old 123 with
     * new 123 gives null, old null with new 456 inserts, and old 123 with new 456 updates.
     */
    public ArrayList<ContentProviderOperation> save() {
        if (newNumberOrAddress == null)
            return null;

        if (newNumberOrAddress.equals(oldNumberOrAddress))
            return null;

        if (oldNumberOrAddress == null)
            return addNewNumber();
        else
            return updateNumber();
    }

    /**
     * Builds one delete matched on contact ID, row type and the exact stored old value; a value
     * stored in another format matches nothing.
     */
    public ContentProviderOperation delete() {

        ContentProviderOperation operation;

        if (isSipAddress)
            operation = deleteSipAddressFromContact(oldNumberOrAddress, String.valueOf(contactID));
        else
            operation = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                    .withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' AND " + ContactsContract.CommonDataKinds.Phone.DATA1 + "=?", new String[]{String.valueOf(contactID), oldNumberOrAddress})
                    .build();

        return operation;
    }

    /**
     * Matches Im rows whose custom protocol equals sip when compared in lower case, which includes
     * the Sip rows written by addSipAddressToContact.
     */
    private ContentProviderOperation deleteSipAddressFromContact(String sipAddress, String contactID) {

        return ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE + "' AND " + ContactsContract.CommonDataKinds.Im.DATA1 + "=? AND lower(" + ContactsContract.Data.DATA6 + ") = 'sip'", new String[]{String.valueOf(contactID), sipAddress})
                .build();
    }

    /**
     * Builds the insert for save when there is no old value; the returned list holds one
     * operation, or none for an empty value.
     */
    private ArrayList<ContentProviderOperation> addNewNumber() {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

        if (newNumberOrAddress == null || newNumberOrAddress.length() == 0)
            return operationList;

        if (isNewContact) {
            if (isSipAddress) {
                // SIP addresses are normalised before they are stored: the sip: prefix is dropped
                // and, if there is no @, the app's default domain resource is appended, so
                // sip:alice becomes alice@ followed by that domain. The field itself is
                // overwritten, so getNewNumberOrAddress afterwards returns the normalised form.
                if (newNumberOrAddress.startsWith("sip:"))
                    newNumberOrAddress = newNumberOrAddress.substring(4);
                if (!newNumberOrAddress.contains("@"))
                    newNumberOrAddress += "@" + mContext.getResources().getString(R.string.defaultDomain);
                operationList.add(addSipAddressToContact(mContext, newNumberOrAddress, null));
            } else {
                // The back reference points at the result of operation 0, so the raw-contact
                // insert must be first in the same applyBatch. The custom type makes LABEL (the app
                // name) the visible label.
                operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.DATA1, newNumberOrAddress)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)
                        .withValue(ContactsContract.CommonDataKinds.Phone.LABEL, mContext.getResources().getString(R.string.app_name))
                        .build());
            }
        } else {
            // Null when the contact has no raw contact; the value is passed into the insert as it
            // is.
            String rawContactID = findRawContactID(String.valueOf(contactID));
            if (isSipAddress) {
                if (newNumberOrAddress.startsWith("sip:"))
                    newNumberOrAddress = newNumberOrAddress.substring(4);
                if (!newNumberOrAddress.contains("@"))
                    newNumberOrAddress += "@" + mContext.getResources().getString(R.string.defaultDomain);
                operationList.add(addSipAddressToContact(mContext, newNumberOrAddress, rawContactID));
            } else {
                // Same phone row as for a new contact, but tied to the looked-up raw contact
                // instead of a back reference.
                operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValue(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactID)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.DATA1, newNumberOrAddress)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)
                        .withValue(ContactsContract.CommonDataKinds.Phone.LABEL, mContext.getResources().getString(R.string.app_name))
                        .build());
            }
        }

        return operationList;
    }

    /**
     * Storing TYPE_CUSTOM, PROTOCOL_CUSTOM and the custom protocol Sip is what lets the delete and
     * update selections, and the lookup in SpeedDialContact, find these rows through lower(DATA6)
     * = 'sip'.
     */
    ContentProviderOperation addSipAddressToContact(Context context, String sipAddress, String rawContactID) {
        ContentProviderOperation.Builder insert = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        // A new contact's raw contact is the batch's first insert, as for its phone rows.
        return (isNewContact ? insert.withValueBackReference(ContactsContract.CommonDataKinds.Im.RAW_CONTACT_ID, 0)
                        : insert.withValue(ContactsContract.CommonDataKinds.Im.RAW_CONTACT_ID, rawContactID))
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Im.DATA1, sipAddress)
                .withValue(ContactsContract.CommonDataKinds.Im.TYPE, ContactsContract.CommonDataKinds.Im.TYPE_CUSTOM)
                .withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM)
                .withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, "Sip")
                .withValue(ContactsContract.CommonDataKinds.Im.LABEL, context.getString(R.string.app_name))
                .build();
    }

    /**
     * Builds the update for save when the old and new values differ; only the value of the matched
     * rows is rewritten, and their labels stay as they are.
     */
    private ArrayList<ContentProviderOperation> updateNumber() {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

        if (newNumberOrAddress == null || newNumberOrAddress.length() == 0)
            return operationList;

        if (isSipAddress) {
            // Uses the same normalisation as inserts, so an edited SIP address ends up in the same
            // form.
            if (newNumberOrAddress.startsWith("sip:"))
                newNumberOrAddress = newNumberOrAddress.substring(4);
            if (!newNumberOrAddress.contains("@"))
                newNumberOrAddress += "@" + mContext.getResources().getString(R.string.defaultDomain);
            operationList.add(updateSipAddressForContact(oldNumberOrAddress, newNumberOrAddress, String.valueOf(contactID)));
        } else {
            // Writing MIMETYPE leaves it unchanged, because the selection already limits the
            // update to Phone rows.
            operationList.add(ContentProviderOperation
                    .newUpdate(ContactsContract.Data.CONTENT_URI)
                    .withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' AND " + ContactsContract.CommonDataKinds.Phone.DATA1 + "=?", new String[]{String.valueOf(contactID), oldNumberOrAddress})
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.DATA1, newNumberOrAddress)
                    .build());
        }

        return operationList;
    }

    /**
     * Im.DATA is the same column as DATA1, so this rewrites the address that the selection matched
     * on.
     */
    private ContentProviderOperation updateSipAddressForContact(String sipAddress, String newSipAddress, String contactID) {

        return ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE + "' AND " + ContactsContract.CommonDataKinds.Im.DATA1 + "=? AND lower(" + ContactsContract.Data.DATA6 + ") = 'sip'", new String[]{String.valueOf(contactID), sipAddress})
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Im.DATA, newSipAddress)
                .build();
    }

    /**
     * Returns the ID of the first raw contact for the aggregated contact, or null when the cursor
     * is null or empty. With no sort order, the provider decides which raw contact comes first
     * when there are several.
     */
    private String findRawContactID(String contactID) {
        String rawContactID = null;
        String[] PROJECTION = new String[]{
                ContactsContract.RawContacts._ID
        };
        Cursor rawContactIdCursor = mContext.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, PROJECTION, ContactsContract.RawContacts.CONTACT_ID + "=?", new String[]{contactID}, null);
        if (rawContactIdCursor != null) {
            if (rawContactIdCursor.moveToFirst()) {
                rawContactID = rawContactIdCursor.getString(rawContactIdCursor.getColumnIndex(ContactsContract.RawContacts._ID));
            }
            rawContactIdCursor.close();
        }

        return rawContactID;
    }
}
