/*
 * Builds a dialog that lets the user either take a new photo with the camera or pick an image from
 * the gallery, then launches the matching system activity for a result. Both public create
 * overloads store the host context, the optional fragment and a new PermissionManager in static
 * fields, then share one private builder, so each call replaces the state left by an earlier
 * dialog. Each button does its work only once the permission check passes. It tells the Listener
 * first, then starts the activity with request code TAKE_PICTURE or SELECT_PICTURE, from the
 * fragment when one was given and otherwise from the activity.
 */
package th.or.qualetro.livechat.Dialogs;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;

import th.or.qualetro.livechat.Managers.PermissionManager;
import th.or.qualetro.livechat.R;
import th.or.qualetro.livechat.Utils.FileUtil;

public class MediaSourceSelectDialog {
    /**
     * Held statically and read later when a button is clicked, so it belongs to whichever create
     * call ran last; it is cast to AppCompatActivity for inflating and launching.
     */
    private static Context mContext;
    private static Fragment mFragment;
    private static PermissionManager permissionManager;

    /**
     * Request codes passed to startActivityForResult, so the host's result handler can tell a
     * camera capture from a gallery pick.
     */
    public static final int TAKE_PICTURE = 115;
    public static final int SELECT_PICTURE = 11;

    public static AlertDialog create(Context context, boolean isVideo, Listener listener) {
        // Cleared so that a launch from this dialog goes through the activity, not through a
        // fragment left over from an earlier create call.
        mFragment = null;
        mContext = context;
        permissionManager = new PermissionManager(context);
        return create(isVideo, listener);
    }

    public static AlertDialog create(Fragment fragment,boolean isVideo, Listener listener) {
        mFragment = fragment;
        mContext = fragment.getContext();
        permissionManager = new PermissionManager(mFragment);
        return create(isVideo, listener);
    }

    private static AlertDialog create(boolean isVideo,Listener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.please_select);

        // The cast requires the context to be an AppCompatActivity; with the fragment overload,
        // that context is the fragment's host.
        View view = ((AppCompatActivity) mContext).getLayoutInflater().inflate(R.layout.dialog_media_source_select, null);
        view.findViewById(R.id.cancelBtn).setOnClickListener(view1 -> listener.onClickCancel());
        // For video, only the camera icon and its label change; the button wiring below is the
        // same either way.
        if(isVideo){
            ImageView cameraIconImv = view.findViewById(R.id.cameraIconImv);
            cameraIconImv.setImageDrawable(mContext.getDrawable(R.drawable.ic_video_camera));

            TextView cameraTv = view.findViewById(R.id.cameraTv);
            cameraTv.setText(mContext.getText(R.string.take_video));
        }
        view.findViewById(R.id.cameraBtn).setOnClickListener(view1 -> permissionManager.checkIsCameraGrant(()-> {
            if(!isVideo) {
                // The timestamped file is created before the capture starts, and its path goes to
                // the listener, so the host knows where the photo is written when the TAKE_PICTURE
                // result arrives.
                File file = FileUtil.getTimestampImageFile();
                listener.onClickTakeNew(file.getAbsolutePath());

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                // The front-camera extra is added only when canOpenFrontFacingCamera finds a
                // front-facing camera.
                if(canOpenFrontFacingCamera())
                    takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
                // Launches only if some installed activity can handle the capture intent; the
                // listener has already received the path either way.
                if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {
                    if (file != null) {
                        // Calling putExtra again with EXTRA_OUTPUT replaces the file Uri set above
                        // with a content Uri from the FileProvider authority, and that content Uri
                        // is the one the camera app receives.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(mContext,
                                        "th.or.qualetro.livechat.provider",
                                        file));
                        if (mFragment != null) {
                            mFragment.startActivityForResult(takePictureIntent, TAKE_PICTURE);
                        } else {
                            ((AppCompatActivity) mContext).startActivityForResult(takePictureIntent, TAKE_PICTURE);
                        }
                    }
                }
            }
        },true));
        view.findViewById(R.id.galleryBtn).setOnClickListener(view1 -> permissionManager.checkIsReadExternalStorageGrant(() -> {
            if(!isVideo) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                // Asks the media scanner to scan external storage before the pick, so recently
                // written files can appear in the gallery list.
                mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                listener.onClickSelectFromGallery();
                if (mFragment != null) {
                    mFragment.startActivityForResult(Intent.createChooser(intent, "เลือกรูปภาพจากแอปพลิเคชัน"), SELECT_PICTURE);
                } else {
                    ((AppCompatActivity) mContext).startActivityForResult(Intent.createChooser(intent, "เลือกรูปภาพจากแอปพลิเคชัน"), SELECT_PICTURE);
                }
            }
        }));
        builder.setView(view);
        return builder.create();
    }

    /**
     * Checks each camera id from 0 to getNumberOfCameras() minus 1 and returns at the first
     * front-facing one; on a device with no cameras the loop never runs and the result is false.
     */
    private static boolean canOpenFrontFacingCamera(){
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }

    public interface Listener {
        void onClickCancel();
        void onClickSelectFromGallery();
        void onClickTakeNew(String outputPath);
    }
}
