/*
 * Calls the settings view makes on its presenter. The get methods push one stored value each to
 * the view, the onClick and toggle methods react to taps, and initData reloads the user and then
 * runs every get method. Permission and activity results are forwarded here as well.
 */
package th.or.qualetro.livechat.Setting;

import android.content.Intent;

public interface SettingPresenter {
    void initData();

    void setMediaPath(String mediaPath);

    void getUserName();

    void getUserProfileImage();

    void onClickUserProfileImage();

    void onClickLocation();

    void getIsVibrationEnable();

    void toggleVibration();

    void getIsLightEnable();

    void toggleLight();

    void onClickNotification();

    void getMessageLimit();

    void onClickMessageLimit();

    void getMobileNumber();

    void onClickMobileNumber();

    void getEmail();

    void onClickEmail();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onClickLogout();
}
