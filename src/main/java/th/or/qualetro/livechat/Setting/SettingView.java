package th.or.qualetro.livechat.Setting;

import android.content.Context;

import androidx.fragment.app.Fragment;

import th.or.qualetro.livechat.Models.User;

/**
 * Implemented by SettingFragment. getContext matches Fragment.getContext, so the fragment meets it
 * without extra code. getFragment gives PermissionManager a fragment to request through.
 */
interface SettingView {

    void showUserName(String userName);

    void showUserProfileImage(String imagePath);

    void startLocationActivity();

    void setVibrationCheckBox(boolean isCheck);

    void setLightCheckBox(boolean isCheck);

    void setMessageLimitSummary(String messageLimit);

    void setMobileSummary(String mobile);

    void setEmailSummary(String email);

    void finishAndStartMainActivity();

    void showMediaSourceSelectDialog();

    void showNotificationDialog();

    void showMessageLimitDialog(int messageLimit);

    void showMobileNumberDialog(User user);

    void showEmailDialog(User user);

    void showLogoutDialog();

    void dismissShowingDialog();

    /**
     * Taps again the source (444 gallery, 888 camera) of the open photo-source dialog, now that its
     * permission is granted; false when no dialog is open.
     */
    boolean continueMediaSourceSelect(int requestCode);

    Fragment getFragment();

    /**
     * May return null when the fragment is not attached.
     */
    Context getContext();


}
