/*
 * Presenter behind the settings screen: it reads the logged-in User and device preferences through
 * MyPreferenceManager and pushes each value to the SettingView, and it turns taps into preference
 * changes or dialogs. initData must run before the user-based get and onClick methods, because
 * they read the user field it loads. The profile photo flow spans several calls: the dialog stores
 * a camera path through setMediaPath, a permission grant resumes the dialog or the light toggle,
 * and onActivityResult saves the new path locally and sends the user to the server.
 */
package th.or.qualetro.livechat.Setting;

import android.content.Intent;
import android.content.pm.PackageManager;

import th.or.qualetro.livechat.API.Api;
import th.or.qualetro.livechat.API.ApiClient;
import th.or.qualetro.livechat.Dialogs.MediaSourceSelectDialog;
import th.or.qualetro.livechat.Managers.MyPreferenceManager;
import th.or.qualetro.livechat.Managers.PermissionManager;
import th.or.qualetro.livechat.Models.User;
import th.or.qualetro.livechat.Utils.FileUtil;

import timber.log.Timber;

public class SettingPresenterImpl implements SettingPresenter {
    private SettingView mView;
    /**
     * Loaded by initData and null before then; onActivityResult loads it itself if it is still
     * null.
     */
    private User user;
    /**
     * Path of the new photo: set by the camera option before its result arrives, or replaced from
     * the gallery result; it stays empty if neither happened.
     */
    private String mMediaPath = "";

    SettingPresenterImpl(SettingView view) {
        mView = view;
    }

    @Override
    public void initData() {
        user = MyPreferenceManager.getInstance(mView.getContext()).getUserLogin();
        getUserName();
        getUserProfileImage();
        getIsVibrationEnable();
        getIsLightEnable();
        getMessageLimit();
        getMobileNumber();
        getEmail();
    }

    @Override
    public void setMediaPath(String mediaPath) {
        mMediaPath = mediaPath;
    }

    @Override
    public void getUserName() {
        // First name A and last name B give "A B"; a null part is printed as "null".
        String userName = user.getName() + " " + user.getLastname();
        mView.showUserName(userName);
    }

    @Override
    public void getUserProfileImage() {
        String imagePath = user.getProfileImagePath();
        mView.showUserProfileImage(imagePath);
    }

    @Override
    public void onClickUserProfileImage() {
        mView.showMediaSourceSelectDialog();
    }

    @Override
    public void onClickLocation() {
        mView.startLocationActivity();
    }

    @Override
    public void getIsVibrationEnable() {
        boolean isVibrationEnable = MyPreferenceManager.getInstance(mView.getContext()).isVibrationEnable();
        mView.setVibrationCheckBox(isVibrationEnable);
    }

    @Override
    public void toggleVibration() {
        // Inverts the saved value, not what the checkbox showed, and then sets the box from the
        // new saved value.
        boolean isVibrationEnable = !MyPreferenceManager.getInstance(mView.getContext()).isVibrationEnable();
        MyPreferenceManager.getInstance(mView.getContext()).setIsVibrationEnable(isVibrationEnable);
        mView.setVibrationCheckBox(isVibrationEnable);
    }

    @Override
    public void getIsLightEnable() {
        boolean isLightEnable = MyPreferenceManager.getInstance(mView.getContext()).isLightEnable();
        // The box is set only inside the checkIsCameraGrant callback. This call passes a Context
        // and false, while toggleLight passes the fragment and true.
        new PermissionManager(mView.getContext()).checkIsCameraGrant(() -> {
            mView.setLightCheckBox(isLightEnable);
        }, false);
    }

    @Override
    public void toggleLight() {
        // A camera grant that reaches onRequestPermissionsResult with no photo dialog open calls
        // toggleLight again to finish the toggle.
        new PermissionManager(mView.getFragment()).checkIsCameraGrant(() -> {
            boolean isLightEnable = !MyPreferenceManager.getInstance(mView.getContext()).isLightEnable();
            MyPreferenceManager.getInstance(mView.getContext()).setIsLightEnable(isLightEnable);
            mView.setLightCheckBox(isLightEnable);
        }, true);

    }

    @Override
    public void onClickNotification() {
        mView.showNotificationDialog();
    }

    @Override
    public void getMessageLimit() {
        int messageLimit = MyPreferenceManager.getInstance(mView.getContext()).getMessageLimit();
        mView.setMessageLimitSummary(String.valueOf(messageLimit));
    }

    @Override
    public void onClickMessageLimit() {
        // Reads the limit from preferences, not from the summary text, so the dialog opens at the
        // saved value.
        int messageLimit = MyPreferenceManager.getInstance(mView.getContext()).getMessageLimit();
        mView.showMessageLimitDialog(messageLimit);
    }

    @Override
    public void getMobileNumber() {
        mView.setMobileSummary(user.getMobile());
    }

    @Override
    public void onClickMobileNumber() {
        mView.showMobileNumberDialog(user);
    }

    @Override
    public void getEmail() {
        mView.setEmailSummary(user.getEmail());
    }

    @Override
    public void onClickEmail() {
        mView.showEmailDialog(user);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked. A denial or an empty array does nothing. The open
        // photo-source dialog asked for 444 (gallery) or 888 (camera) and goes on with that source;
        // otherwise 888 came from the light toggle.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // continueMediaSourceSelect runs first, and the light toggles only when it returns
            // false for the camera code; a gallery grant with no open dialog is ignored.
            if (!mView.continueMediaSourceSelect(requestCode) && requestCode == PermissionManager.REQUEST_PERMISSION_CAMERA_CODE) {
                toggleLight();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Image picked from the gallery
        if (requestCode == MediaSourceSelectDialog.SELECT_PICTURE) {
            // A gallery result takes its path from the intent; any other request code keeps the
            // path stored by setMediaPath.
            mMediaPath = FileUtil.getImagePathFromResult(mView.getContext(), data);
        }
        // user is still null when initData has not run on this presenter, for example when a
        // result arrives before onResume; it is then read from preferences.
        if (user == null) {
            user = MyPreferenceManager.getInstance(mView.getContext()).getUserLogin();
        }
        this.user.setProfileImagePath(mMediaPath);
        // Saved locally before the upload, so the new photo stays stored whether or not
        // updatePersonalize succeeds; both outcomes are only logged.
        MyPreferenceManager.getInstance(mView.getContext()).saveUserLogin(this.user);
        new ApiClient().updatePersonalize(this.user, new Api.UpdatePersonalizeListener() {
            @Override
            public void onSuccess() {
                Timber.d("onSuccess: ");
            }

            @Override
            public void onFail() {
                Timber.d("onFail: ");
            }
        });
    }

    @Override
    public void onClickLogout() {
        mView.showLogoutDialog();
    }
}
