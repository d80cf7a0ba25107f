/*
 * Builds file locations under a TTRS folder at the external storage root and resolves a picked
 * image's path from a result Intent. The timestamp helpers only name a File and do not create it.
 */
package th.or.qualetro.livechat.Utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.Calendar;

public class FileUtil {
    public static File getTimestampImageFile() {
        Calendar cal = Calendar.getInstance();
        // The name comes from the current time in milliseconds, so 123456 gives ttrs_123456.png.
        // Two calls in the same millisecond get the same name.
        return new File(getPath(), "ttrs_" + cal.getTimeInMillis() + ".png");
    }

    public static File getTimestampVideoFile() {
        Calendar cal = Calendar.getInstance();
        return new File(getPath(), "ttrs_" + cal.getTimeInMillis() + ".mp4");
    }

    public static String getPath() {
        // The folder is created on first use if it is missing.
        String path = Environment.getExternalStorageDirectory() + "/TTRS/";
        File myDir = new File(path);
        if (!myDir.exists()) {
            myDir.mkdir();
        }
        return myDir.getAbsolutePath();
    }

    public static String getImagePathFromResult(final Context context, final Intent intent) {
        // The result Intent must carry a data URI, which is then queried through the content
        // resolver.
        Uri uri = intent.getData();
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        String path = null;
        // With no cursor, no row or no DATA column, the URI's own path is used. Otherwise the path
        // is the MediaStore DATA column of the first row.
        if (cursor == null) {
            path = uri.getPath();
        } else {
            try {
                final int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                path = cursor.moveToFirst() && idx >= 0 ? cursor.getString(idx) : uri.getPath();
            } finally {
                cursor.close();
            }
        }
        return path;
    }
}
