/*
 * Checks Android runtime permissions and asks for missing ones, either through a Fragment or
 * through the Activity that the Context must be. Checks read from the application Context. A
 * Listener hears back only when the permission is already held; when a request is made, the answer
 * arrives in the host's permission result callback under one of the request codes declared here.
 * One batch method asks for the whole set of location, storage, contacts and camera permissions at
 * once.
 */
package th.or.qualetro.livechat.Managers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import th.or.qualetro.livechat.LiveChatApplication;

public class PermissionManager {
    /**
     * These request codes let the host's result callback tell the requests apart; read storage and
     * write storage both use 444.
     */
    public static final int REQUEST_PERMISSION_LOCATION_CODE = 333;
    public static final int REQUEST_PERMISSION_STORAGE_CODE = 444;
    public static final int REQUEST_PERMISSION_READ_CONTACTS_CODE = 555;
    public static final int REQUEST_PERMISSION_CAMERA_CODE = 888;
    public static final int REQUEST_PERMISSION_WRITE_CONTACTS_CODE = 777;
    public static final int REQUEST_ALL_WANTED_PERMISSION_CODE = 666;

    private Context mContext;
    private Fragment mFragment;

    /**
     * With this constructor, requests cast the Context to Activity, so it has to be an Activity.
     */
    public PermissionManager(Context context) {
        mContext = context;
    }

    public PermissionManager(Fragment fragment) {
        mFragment = fragment;
        // The Fragment's Context is read now, so the Fragment needs to be attached when this
        // object is built.
        mContext = fragment.getContext();
    }

    public void checkAllWantedPermissionGrant() {

        boolean isAccessFineLocationGrant = isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean isReadExternalStorageGrant = isGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean isWriteExternalStorageGrant = isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean isReadContactGrant = isGranted(Manifest.permission.READ_CONTACTS);
        boolean isWriteContactGrant = isGranted(Manifest.permission.WRITE_CONTACTS);
        boolean isCameraGrant = isGranted(Manifest.permission.CAMERA);

        // If any one of the six permissions is missing, all six are requested together in one call
        // under code 666.
        if (!isAccessFineLocationGrant
                || !isReadExternalStorageGrant
                || !isWriteExternalStorageGrant
                || !isReadContactGrant
                || !isWriteContactGrant
                || !isCameraGrant) {

            requestPermission(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.CAMERA
            }, REQUEST_ALL_WANTED_PERMISSION_CODE);

        }
    }

    public void checkIsAccessLocationGrant(Listener listener) {

        boolean isGrant = isGranted(Manifest.permission.ACCESS_FINE_LOCATION);

        if (isGrant) {
            // The listener is called at once only in the granted case; a request made in the other
            // branch does not call it later.
            listener.onGrant();
        } else {
            requestPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_LOCATION_CODE);
        }
    }

    public void checkIsReadExternalStorageGrant(Listener listener) {
        boolean isGrant = isGranted(Manifest.permission.READ_EXTERNAL_STORAGE);

        if (isGrant) {
            listener.onGrant();
        } else {
            requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE_CODE);
        }
    }

    public void checkIsWriteExternalStorageGrant(Listener listener) {
        boolean isGrant = isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (isGrant) {
            listener.onGrant();
        } else {
            requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE_CODE);
        }

    }

    public void checkIsReadContactsGrant(Listener listener, boolean isRequest) {
        boolean isGrant = isGranted(Manifest.permission.READ_CONTACTS);

        if (isGrant) {
            listener.onGrant();
        } else {
            // When isRequest is false and the permission is missing, nothing happens and the
            // listener is not called.
            if (isRequest) {
                requestPermission(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_PERMISSION_READ_CONTACTS_CODE);
            }
        }
    }

    public void checkIsWriteContactsGrant(Listener listener) {

        boolean isGrant = isGranted(Manifest.permission.WRITE_CONTACTS);

        if (isGrant) {
            listener.onGrant();
        } else {
            requestPermission(new String[]{Manifest.permission.WRITE_CONTACTS}, REQUEST_PERMISSION_WRITE_CONTACTS_CODE);
        }
    }

    public void checkIsCameraGrant(Listener listener, boolean isRequest) {
        boolean isGrant = isGranted(Manifest.permission.CAMERA);

        if (isGrant) {
            listener.onGrant();
        } else {
            if (isRequest) {
                requestPermission(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA_CODE);
            }
        }
    }

    private void requestPermission(String[] permission, int requestCode) {
        // A Fragment request delivers its result to that Fragment; otherwise the result goes to
        // the Activity.
        if (mFragment != null) {
            mFragment.requestPermissions(permission, requestCode);
        } else {
            ActivityCompat.requestPermissions((Activity) mContext, permission, requestCode);
        }
    }

    public void requestPermission(String[] permissions, int requestCode, Listener listener) {
        // Starts as accepted and is cleared by the first missing permission. An empty array counts
        // as all granted, so the listener fires.
        boolean accept = true;
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                accept = false;
                break;
            }
        }
        if (accept) {
            listener.onGrant();
        } else {
            requestPermission(permissions, requestCode);
        }
    }

    public static boolean isGranted(String permission) {
        // Uses the application Context, so the check does not depend on the Context or Fragment
        // this object holds.
        return ActivityCompat.checkSelfPermission(LiveChatApplication.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public interface Listener {
        void onGrant();
    }


}
