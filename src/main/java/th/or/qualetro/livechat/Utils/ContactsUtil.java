/*
 * Reads the device address book through the Contacts provider and turns its rows into Contact
 * objects. Listing and search calls build a selection for phone, SIP IM or SIP address rows.
 * getGeneralContactCursor runs that selection sorted by name and collapses rows that share a
 * display name, and getContactsFromCursor walks the result, building each Contact with its photo.
 * Other helpers look up names, numbers, SIP addresses and photos for a single contact id, while
 * searchContactByAddress and getPhoto fall back to the speed-dial contacts and a default icon.
 */
package th.or.qualetro.livechat.Utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.AlphabetIndexer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import th.or.qualetro.livechat.LiveChatApplication;
import th.or.qualetro.livechat.Managers.PermissionManager;
import th.or.qualetro.livechat.Models.Contact;
import th.or.qualetro.livechat.R;

import timber.log.Timber;

public class ContactsUtil {

    private ContactsUtil() {
    }

    /**
     * Returns all rows that have a display name and a phone number, SIP IM address or SIP address,
     * one per display name, in case-insensitive name order.
     */
    public static ArrayList<Contact> getAllContacts(Context context) {
        Cursor cur = getContactsCursor(context.getContentResolver(), null);
        return getContactsFromCursor(context, cur);
    }

    public static ArrayList<Contact> searchContact(Context context, String search) {
        Cursor cursor = getContactsCursor(context.getContentResolver(), search);
        return getContactsFromCursor(context, cursor);
    }

    /**
     * Resolves a dialled address to a Contact. A speed-dial match wins, then the first
     * address-book match in name order; otherwise the result is a placeholder with id 00, the
     * address as its name and the unknown-contact icon.
     */
    public static Contact searchContactByAddress(Context context, String address) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_unknown_contact);
        Contact contact = new Contact("00", address, bitmap);

        if (SpeedDialUtils.getInstance(context).isSpeedDialContact(address)) {
            contact = SpeedDialUtils.getInstance(context).getContact(address);

        } else if (PermissionManager.isGranted(Manifest.permission.READ_CONTACTS)) {
            // The address book is searched only when READ_CONTACTS is granted; without that
            // permission the placeholder is returned.
            ArrayList<Contact> contacts = searchContact(context, address);

            if (!contacts.isEmpty()) {
                contact = contacts.get(0);
            }
        }
        return contact;
    }

    /**
     * Like searchContact, but limited to SIP IM and SIP address rows and matched by display name
     * only, with no number matching.
     */
    public static ArrayList<Contact> searchSipContact(Context context, String search) {
        Cursor cursor = getSipContactsCursor(context.getContentResolver(), search);
        return getContactsFromCursor(context, cursor);
    }

    public static ArrayList<Contact> getSipContacts(Context context) {
        Cursor cursor = getSipContactsCursor(context.getContentResolver(), null);
        return getContactsFromCursor(context, cursor);
    }

    /**
     * A null cursor gives an empty list. A row whose Contact cannot be built is skipped, so the
     * list can be shorter than the cursor.
     */
    private static ArrayList<Contact> getContactsFromCursor(Context context, Cursor cursor) {
        ArrayList<Contact> contacts = new ArrayList<>();
        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                Contact contact = getContact(context.getContentResolver(), cursor, i);
                if (contact != null) {
                    contacts.add(contact);
                }
            }
        }
        return contacts;
    }

    private static Cursor getContactsCursor(ContentResolver contentResolver, String search) {
        // Contacts with a phone number, an IM address of protocol "sip" or a SIP address,
        // optionally filtered by name or by number with common separators removed
        String constraint = (search != null) ?
                "(mimetype = 'vnd.android.cursor.item/phone_v2' AND data1 IS NOT NULL OR " +
                        "(mimetype = 'vnd.android.cursor.item/im' AND lower(data6) = 'sip' AND data1 IS NOT NULL) OR " +
                        "(mimetype = 'vnd.android.cursor.item/sip_address' AND data1 IS NOT NULL)) AND " +
                        "(display_name" + " LIKE ? OR " + "replace(data1,'-', '') = ? OR " + "replace(data1,'+66', '0') = ? OR " + "replace(data1,' ', '') = ?)" :
                "(mimetype = 'vnd.android.cursor.item/phone_v2' AND data1 IS NOT NULL OR " +
                        "(mimetype = 'vnd.android.cursor.item/im' AND lower(data6) = 'sip' AND data1 IS NOT NULL) OR " +
                        "(mimetype = 'vnd.android.cursor.item/sip_address' AND data1 IS NOT NULL))";
        // The name is matched as a substring, and % or _ in the search act as LIKE wildcards. Each
        // number clause makes one change on its own: a stored 081-234-5678 or +66812345678 both
        // match a search for 0812345678, but a stored number needing two of these changes matches
        // none.
        String[] args = (search != null) ? new String[]{"%" + search + "%", search, search, search} : null;
        return getGeneralContactCursor(contentResolver, constraint, args, true);
    }

    private static Cursor getSipContactsCursor(ContentResolver contentResolver, String search) {
        String constraint = (search != null) ?
                "(mimetype = 'vnd.android.cursor.item/im' AND lower(data6) = 'sip' AND data1 IS NOT NULL OR " +
                        "(mimetype = 'vnd.android.cursor.item/sip_address' AND data1 IS NOT NULL))" +
                        " AND display_name" + " LIKE ?" :
                "(mimetype = 'vnd.android.cursor.item/im' AND lower(data6) = 'sip' AND data1 IS NOT NULL OR " +
                        "(mimetype = 'vnd.android.cursor.item/sip_address' AND data1 IS NOT NULL))";
        String[] args = (search != null) ? new String[]{"%" + search + "%"} : null;
        return getGeneralContactCursor(contentResolver, constraint, args, true);
    }

    /**
     * Projects only CONTACT_ID and DISPLAY_NAME, so the returned cursor carries no numbers. Every
     * selection also requires a non-null display name, and rows come sorted by display name
     * ignoring case.
     */
    private static Cursor getGeneralContactCursor(ContentResolver contentResolver, String selectStatement, String[] selectionArgs, boolean shouldGroupBy) {
        String[] projection = new String[]{
                ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.DISPLAY_NAME
        };

        String selection = ContactsContract.Data.DISPLAY_NAME + " IS NOT NULL AND " + "(" + selectStatement + ")";
        Cursor cursor = contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                ContactsContract.Data.DISPLAY_NAME + " COLLATE NOCASE ASC");

        if (shouldGroupBy && cursor != null) {
            // Keep only the first row of each display name
            MatrixCursor matrixCursor = new MatrixCursor(cursor.getColumnNames());

            // One contact has a Data row per number or address, so this leaves one row per person.
            // Two different contacts with the same name also merge, keeping the CONTACT_ID of the
            // first row in sort order.
            Set<String> seenContactNames = new HashSet<>();
            while (cursor.moveToNext()) {
                String contactName = cursor.getString(getCursorDisplayNameColumnIndex(cursor));
                if (!seenContactNames.contains(contactName)) {
                    seenContactNames.add(contactName);
                    // Values are placed by column index so each row follows the column order of
                    // the source cursor.
                    Object[] values = new Object[cursor.getColumnCount()];
                    int contactIdIndex = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
                    int contactNameIndex = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
                    values[contactIdIndex] = cursor.getString(contactIdIndex);
                    values[contactNameIndex] = cursor.getString(contactNameIndex);
                    matrixCursor.addRow(values);
                }
            }
            // The query cursor is closed here and the caller receives the in-memory copy. With
            // shouldGroupBy false, the caller gets the live cursor and must close it.
            cursor.close();

            return matrixCursor;
        } else {
            return cursor;
        }
    }

    private static int getCursorDisplayNameColumnIndex(Cursor cursor) {
        return cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
    }

    private static Contact getContact(ContentResolver contentResolver, Cursor cursor, int position) {
        try {
            // moveToFirst followed by a relative move of position lands on that row. For example,
            // position 2 moves from row 0 to row 2; a move past the end returns null.
            cursor.moveToFirst();
            if (!cursor.move(position)) {
                return null;
            }

            final String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
            final String displayName = getContactDisplayName(cursor);
            // The photo URI is the contact's content URI built from the numeric id. A non-numeric
            // id throws, and the catch below turns that into null.
            Uri photoUri = getContactPictureUri(id);
            InputStream inputStream = getContactPictureInputStream(contentResolver, id);

            // No photo stream gives a Contact with a null photo URI. With a stream, the decoded
            // bitmap and the URI are stored; an out-of-memory decode still keeps the URI, with a
            // null bitmap.
            if (inputStream == null) {
                return new Contact(id, displayName, (Uri) null);
            } else {
                Bitmap photo = null;
                try {
                    photo = BitmapFactory.decodeStream(inputStream);
                } catch (OutOfMemoryError e) {
                    Timber.e(e);
                } finally {
                    inputStream.close();
                }
                return new Contact(id, displayName, photoUri, photo);
            }
        } catch (Exception e) {
            // Any failure, such as a missing column or an unreadable stream, yields null, so
            // getContactsFromCursor skips this row.
            e.printStackTrace();
            return null;
        }
    }

    private static InputStream getContactPictureInputStream(ContentResolver contentResolver, String id) {
        // Asks for the high-resolution photo first and falls back to the thumbnail; the result is
        // null when the contact has no photo.
        return ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, getContactPictureUri(id), true);
    }

    /**
     * Returns the given name from the contact's structured-name row. The result is null when that
     * row or the given name is missing, and an empty string when the query returns no cursor.
     */
    public static String getContactFirstName(Context context, String id) {
        String firstName = null;
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME},
                ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Contacts.Data.MIMETYPE + "=?",
                new String[]{id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE},
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                firstName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
            }
            cursor.close();
            return firstName;
        }
        return "";
    }

    /**
     * Same lookup as getContactFirstName, but for the family name, with the same null and
     * empty-string results.
     */
    public static String getContactLastName(Context context, String id) {
        String lastName;
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME},
                ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Contacts.Data.MIMETYPE + "=?",
                new String[]{id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE},
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                lastName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
            } else {
                lastName = null;
            }
            cursor.close();
            return lastName;
        }
        return "";
    }

    private static String getContactDisplayName(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
    }

    private static Uri getContactPictureUri(String id) {
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));
    }

    /**
     * Returns null when the contact has no photo or when decoding fails for memory or I/O reasons.
     */
    public static Bitmap getContactPictureBitmap(ContentResolver contentResolver, String id) {
        Bitmap photo = null;
        // The stream is closed once read; a null one, for a contact without a photo, is skipped.
        try (InputStream inputStream = ContactsUtil.getContactPictureInputStream(contentResolver, id)) {
            photo = BitmapFactory.decodeStream(inputStream);
        } catch (OutOfMemoryError | IOException e) {
            Timber.e(e);
        }
        return photo;
    }

    public static AlphabetIndexer getAlphabetIndexer(Context context, String search, boolean sip) {
        Cursor cursor = sip ? getSipContactsCursor(context.getContentResolver(), search) : getContactsCursor(context.getContentResolver(), search);
        // Sections are a space followed by A to Z. The cursor uses the same filter, grouping and
        // order as the list it indexes (searchSipContact and getSipContacts for SIP, otherwise
        // searchContact and getAllContacts), so indexer positions line up with that list.
        return new AlphabetIndexer(cursor, getCursorDisplayNameColumnIndex(cursor), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    /**
     * Collects every phone number of the contact, then each SIP IM address and each SIP address
     * prefixed with sip:, in that order and without removing duplicates. The id is bound as a
     * selection argument in all three queries.
     */
    public static List<String> extractContactNumbersAndAddresses(String id, ContentResolver cr) {
        List<String> addresses = new ArrayList<>();
        Uri data = ContactsContract.Data.CONTENT_URI;

        String[] phoneNumberProjection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor phoneNumberCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                phoneNumberProjection,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{id},
                null);
        if (phoneNumberCursor != null) {
            while (phoneNumberCursor.moveToNext()) {
                addresses.add(phoneNumberCursor.getString(phoneNumberCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            }
            phoneNumberCursor.close();
        }

        String[] imNumberProjection = {ContactsContract.CommonDataKinds.Im.DATA};
        // Only IM rows whose custom protocol is sip, compared in lower case, are taken.
        String imNumberSelection = ContactsContract.CommonDataKinds.Im.CONTACT_ID + " = ? AND "
                + ContactsContract.CommonDataKinds.Im.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE + "' "
                + "AND lower(" + ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL + ") = 'sip'";
        String[] imNumberSelectionArgs = {id};
        Cursor imNumberCursor = cr.query(data,
                imNumberProjection,
                imNumberSelection,
                imNumberSelectionArgs,
                null);
        if (imNumberCursor != null) {
            int sipAddressIndex = imNumberCursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA);
            while (imNumberCursor.moveToNext()) {
                // For example, an IM value user@host becomes sip:user@host.
                addresses.add("sip:" + imNumberCursor.getString(sipAddressIndex));
            }
            imNumberCursor.close();
        }

        String[] sipAddressProjection = {ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS};
        String sipAddressSelection = ContactsContract.CommonDataKinds.SipAddress.CONTACT_ID + " = ? AND "
                + ContactsContract.CommonDataKinds.SipAddress.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE + "'";
        String[] sipAddressSelectionArgs = {id};
        Cursor sipAddressCursor = cr.query(data,
                sipAddressProjection,
                sipAddressSelection,
                sipAddressSelectionArgs,
                null);
        if (sipAddressCursor != null) {
            int sipAddressIndex = sipAddressCursor.getColumnIndex(ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS);
            while (sipAddressCursor.moveToNext()) {
                addresses.add("sip:" + sipAddressCursor.getString(sipAddressIndex));
            }
            sipAddressCursor.close();
        }

        return addresses;
    }

    /**
     * Queries without grouping and returns the display name of the first row for the id, or null
     * when there is none. The cursor is closed whenever the query returned one.
     */
    public static String refreshContactName(final ContentResolver contentResolver, final String id) {
        String displayName = null;
        Cursor cursor = getGeneralContactCursor(contentResolver, ContactsContract.Data.CONTACT_ID + " = ?", new String[]{id}, false);
        if (cursor != null && cursor.moveToFirst()) {
            displayName = getContactDisplayName(cursor);
        }
        if (cursor != null)
            cursor.close();
        return displayName;
    }

    /**
     * Picks the first available picture: the Contact's own bitmap, then its photo URI read through
     * MediaStore, then the speed-dial icon for its first number, then the address-book photo. The
     * unknown-contact icon is kept when all of these are missing or fail.
     */
    public static Bitmap getPhoto(Contact contact) {
        Bitmap photo = BitmapFactory.decodeResource(LiveChatApplication.getContext().getResources(), R.drawable.ic_unknown_contact);
        if (contact.getPhoto() != null) {
            photo = contact.getPhoto();
        } else if (contact.getPhotoUri() != null) {
            try {
                // A read failure is logged and the default icon is kept.
                photo = MediaStore.Images.Media.getBitmap(LiveChatApplication.getContext().getContentResolver(), contact.getPhotoUri());
            } catch (IOException e) {
                Timber.e(e);
            }
        } else if (!contact.getNumberOrAddresses().isEmpty()) {
            if (SpeedDialUtils.getInstance(LiveChatApplication.getContext()).isSpeedDialContact(contact.getNumberOrAddresses().get(0))) {
                photo = SpeedDialUtils.getInstance(LiveChatApplication.getContext()).getContact(contact.getNumberOrAddresses().get(0)).getPhoto();
            } else {
                // The AtomicReference lets the permission callback hand back a bitmap. It is used
                // only if it was set by the time checkIsReadContactsGrant returns, and a null
                // photo keeps the default icon.
                AtomicReference<Bitmap> photoAtomicRef = new AtomicReference<>();
                new PermissionManager(LiveChatApplication.getContext()).checkIsReadContactsGrant(() -> photoAtomicRef.set(getContactPictureBitmap(LiveChatApplication.getContext().getContentResolver(), contact.getID())), false);
                if (photoAtomicRef.get() != null) {
                    photo = photoAtomicRef.get();
                }
            }
        }
        return photo;
    }
}
