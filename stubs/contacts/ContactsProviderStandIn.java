/**
 * Stand-in for the phone's contacts app: a contacts provider (authority com.android.contacts) on
 * an in-memory SQLite database, answering with ContactsContract's own column names. Each raw
 * contact is a contact of its own, so a contact_id is its raw contact's _id, and a contact's
 * display_name is the given and family name of its name row or, as on a phone, its first phone
 * number when it has no name. Tables: raw_contacts (queried and inserted) and data (queried, also
 * as data/phones; inserted, updated and deleted). As in the real provider, whose data view joins
 * raw contacts, data rows of a raw contact that does not exist are not seen. A contact's photo is
 * one file, read through contacts/<id> and contacts/<id>/display_photo and written through
 * raw_contacts/<id>/display_photo; contacts/<id>/photo queries the contact's photo row.
 * Tests and StartApp register it with Robolectric.setupContentProvider.
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class ContactsProviderStandIn extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_type TEXT, account_name TEXT)");
        // The data columns the app's kinds use (phone, IM, SIP address, name, photo), untyped as
        // in the real provider.
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT,"
                + " data1, data2, data3, data5, data6, data15)");
        db.execSQL("CREATE VIEW raw_contacts_view AS SELECT *, _id AS contact_id FROM raw_contacts");
        db.execSQL("CREATE VIEW data_view AS SELECT data.*, raw_contact_id AS contact_id,"
                + " coalesce((SELECT nullif(trim(ifnull(name.data2, '') || ' ' || ifnull(name.data3, '')), '')"
                + " FROM data name WHERE name.raw_contact_id = data.raw_contact_id"
                + " AND name.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "'),"
                + " (SELECT phone.data1 FROM data phone WHERE phone.raw_contact_id = data.raw_contact_id"
                + " AND phone.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "' ORDER BY phone._id LIMIT 1)) AS display_name"
                + " FROM data WHERE raw_contact_id IN (SELECT _id FROM raw_contacts)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.get(0).equals("raw_contacts")) {
            return db.query("raw_contacts_view", projection, selection, selectionArgs, null, null, sortOrder);
        }
        if (path.size() > 1 && path.get(1).equals("phones")) {
            selection = DatabaseUtils.concatenateWhere(selection, "mimetype = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{Phone.CONTENT_ITEM_TYPE});
        } else if (path.get(0).equals("contacts")) {
            selection = DatabaseUtils.concatenateWhere(selection, "contact_id = ? AND mimetype = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{path.get(1), Photo.CONTENT_ITEM_TYPE});
        }
        return db.query("data_view", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
    }

    /**
     * Selections name contact_id and display_name, which only the view has.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("data", values, "_id IN (SELECT _id FROM data_view WHERE " + selection + ")", selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("data", "_id IN (SELECT _id FROM data_view WHERE " + selection + ")", selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * A missing photo read gives FileNotFoundException; a write replaces the whole photo.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File photo = new File(getContext().getFilesDir(), "contact_photo_" + uri.getPathSegments().get(1));
        return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.parseMode(mode.equals("r") ? "r" : "rwt"));
    }
}
