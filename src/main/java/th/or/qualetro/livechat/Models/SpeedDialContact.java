/*
 * Serializable speed-dial entry with an id, name, optional photo and a list of numbers or
 * addresses. refresh reloads that list and the name directly from the Contacts provider: phone
 * numbers first, then Im rows whose custom protocol is sip, then SipAddress rows, with the last
 * two given a sip: prefix. getGeneralContactCursor returns name-sorted contact rows, optionally
 * one per display name, and refreshContactName reads the first row it returns.
 */
package th.or.qualetro.livechat.Models;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SpeedDialContact implements Serializable {
    private String id;
    private String name;
    /**
     * Transient, so a deserialized copy loses both photo fields.
     */
    private transient Uri photoUri;
    private transient Bitmap photo;
    private List<String> numerosOrAddresses;

    public SpeedDialContact(String id, String name, String numerosOrAddress) {
        this.id = id;
        this.name = name;
        this.photoUri = null;
        // The field has no initializer, so it is null here and a fresh list is made before the
        // single entry is added.
        if (this.numerosOrAddresses == null)
            this.numerosOrAddresses = new ArrayList<>();
        this.numerosOrAddresses.add(numerosOrAddress);
    }

    public SpeedDialContact(String id, String name, Uri photoUri, String numerosOrAddress) {
        this.id = id;
        this.name = name;
        this.photoUri = photoUri;
        this.photo = null;
        if (this.numerosOrAddresses == null)
            this.numerosOrAddresses = new ArrayList<>();
        this.numerosOrAddresses.add(numerosOrAddress);
    }

    public SpeedDialContact(String id, String name, Uri photoUri, Bitmap photo, String numerosOrAddress) {
        this.id = id;
        this.name = name;
        this.photoUri = photoUri;
        this.photo = photo;
        if (this.numerosOrAddresses == null)
            this.numerosOrAddresses = new ArrayList<>();
        this.numerosOrAddresses.add(numerosOrAddress);
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    /**
     * Creates an empty list if none is held, so callers never receive null.
     */
    public List<String> getNumerosOrAddresses() {
        if (numerosOrAddresses == null)
            numerosOrAddresses = new ArrayList<>();
        return numerosOrAddresses;
    }

    /**
     * The name becomes null when no data row with a display name matches the id.
     */
    public void refresh(ContentResolver contentResolver) {
        numerosOrAddresses = extractContactNumbersAndAddresses(this.id, contentResolver);
        name = refreshContactName(contentResolver, this.id);
    }

    /**
     * The id is written straight into the phone selection but bound as an argument in the two
     * later queries. Entries are not de-duplicated, so an address stored as both an Im row and a
     * SipAddress row appears twice.
     */
    private static List<String> extractContactNumbersAndAddresses(String id, ContentResolver contentResolver) {
        Cursor cursor;
        List<String> contactEntryList = new ArrayList<>();

        String contactPhoneColumn = ContactsContract.CommonDataKinds.Phone.NUMBER;
        // Query and loop for every phone number of the contact
        cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{contactPhoneColumn}, ContactsContract.Data.CONTACT_ID + " = " + id, null, null);

        //Get phone number list
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Numbers are taken exactly as stored, without normalising.
                String number = cursor.getString(cursor.getColumnIndex(contactPhoneColumn));
                contactEntryList.add(number);
            }
            cursor.close();
        }

            /*
             * Now for SIP addresses stored as IM entries with the "sip" custom protocol
             */
        String im_CONTACT_ID = ContactsContract.Data.CONTACT_ID;
        String im_MIMETYPE = ContactsContract.Data.MIMETYPE;
        String im_CONTENT_ITEM_TYPE = ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE;
        String im_SELECTION_ARGS = im_CONTACT_ID + " = ? AND " + im_MIMETYPE + " = '"
                + im_CONTENT_ITEM_TYPE + "' AND lower(" + ContactsContract.Data.DATA6 + ") = 'sip'";
        String im_SORT_ORDER = null;

        cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Im.DATA}, im_SELECTION_ARGS, new String[]{id}, im_SORT_ORDER);
        if (cursor != null) {
            int rawAddressColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA);

            while (cursor.moveToNext()) {
                // Im rows hold the address without a scheme, so alice@host is listed as
                // sip:alice@host.
                String address = "sip:" + cursor.getString(rawAddressColumn);
                contactEntryList.add(address);
            }
            cursor.close();
        }

            /*
             * Now for SIP addresses
             */

        String sip_CONTACT_ID = ContactsContract.Data.CONTACT_ID;
        String sip_MIMETYPE = ContactsContract.Data.MIMETYPE;
        String sip_CONTENT_ITEM_TYPE = ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE;
        String sip_SELECTION_ARGS = sip_CONTACT_ID + " = ? AND " + sip_MIMETYPE + " = '"
                + sip_CONTENT_ITEM_TYPE + "'";
        String sip_SORT_ORDER = null;

        cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS}, sip_SELECTION_ARGS, new String[]{id}, sip_SORT_ORDER);
        if (cursor != null) {
            int rawAddressColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS);

            while (cursor.moveToNext()) {
                // SipAddress rows get the same prefix.
                String address = "sip:" + cursor.getString(rawAddressColumn);
                contactEntryList.add(address);
            }
            cursor.close();
        }

        return contactEntryList;
    }

    static int getCursorDisplayNameColumnIndex(Cursor cursor) {
        return cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
    }

    /**
     * The caller's clause is wrapped in parentheses after the display-name test, so an OR inside
     * it stays grouped: a OR b becomes DISPLAY_NAME IS NOT NULL AND (a OR b). A contact has one
     * Data row per detail, so the same contact repeats across rows.
     */
    static Cursor getGeneralContactCursor(ContentResolver contentResolver, String where, boolean groupNameTogether) {
        final String[] GENERAL_PROJECTION = {
                ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.DISPLAY_NAME,
        };

        final String sortOrder = ContactsContract.Data.DISPLAY_NAME + " COLLATE NOCASE ASC";

        final String general_SELECTION = ContactsContract.Data.DISPLAY_NAME + " IS NOT NULL AND " + "(" + where + ")";

        Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, GENERAL_PROJECTION, general_SELECTION, null, sortOrder);

        // Copies only the first row for each exact display name into an in-memory cursor. Sorting
        // ignores case but the set does not, so Ann and ann both survive.
        if (groupNameTogether && cursor != null) {
            MatrixCursor matrixCursor = new MatrixCursor(cursor.getColumnNames());

            Set<String> seenResults = new HashSet<>();

            while (cursor.moveToNext()) {
                String displayName = cursor.getString(getCursorDisplayNameColumnIndex(cursor));
                if (! seenResults.contains(displayName)) {
                    seenResults.add(displayName);
                    // The projection has the two columns filled below, so every cell of the row is
                    // set.
                    Object[] rowValues = new Object[cursor.getColumnCount()];

                    int idColumn = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
                    int displayNameColumn = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
                    rowValues[idColumn] = cursor.getString(idColumn);
                    rowValues[displayNameColumn] = cursor.getString(displayNameColumn);
                    matrixCursor.addRow(rowValues);
                }
            }
            // The provider cursor is closed and the copy is returned instead; the caller closes
            // whichever cursor it receives.
            cursor.close();
            return matrixCursor;
        }

        return cursor;
    }

    private static String getContactDisplayName(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
    }

    static String refreshContactName(ContentResolver contentResolver, String contactID) {
        // The id is quoted into the clause, and repeated rows do no harm since only the first row
        // is read.
        Cursor cursor = getGeneralContactCursor(contentResolver, ContactsContract.Data.CONTACT_ID + " = '" + contactID + "'", false);
        if (cursor != null && cursor.moveToFirst()) {
            String name = getContactDisplayName(cursor);
            cursor.close();
            return name;
        }
        // Closes the cursor even when it was empty, then reports no name with null.
        if (cursor != null)
            cursor.close();
        return null;
    }
}
