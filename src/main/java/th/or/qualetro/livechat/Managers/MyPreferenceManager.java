/*
 * Stores the app's settings and session data in the default SharedPreferences. These are the login
 * flag and user, the vibration, light and PR notification switches, the message limit, font size,
 * notification token, and two locations kept as Gson JSON. Each setter writes one key with apply,
 * which updates the in-memory value at once and writes to disk asynchronously. getInstance must
 * run before any other method, because it sets the shared preferences handle that the getters and
 * setters read.
 */
package th.or.qualetro.livechat.Managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import th.or.qualetro.livechat.Models.LocationImpl;
import th.or.qualetro.livechat.Models.User;

public class MyPreferenceManager {
    private String TAG = getClass().getSimpleName();
    private String PREF_USER_LOGIN = "pref_user_login";
    private String PREF_IS_LOGIN = "pref_is_login";
    private String PREF_IS_VIBRATION_ENABLE = "pref_is_vibration_enable";
    private String PREF_IS_LIGHT_ENABLE = "pref_is_light_enable";
    private String PREF_IS_SUBSCRIBE_PR_NOTIFICATION = "pref_is_subscribe_pr_notification";
    private String PREF_MESSAGE_LIMIT = "pref_message_limit";
    private String PREF_CURRENT_LOCATION = "pref_current_location";
    private String PREF_LAST_KNOWN_LOCATION = "pref_last_known_location";
    private String PREF_FONT_SIZE = "pref_font_size";
    private static final String PREF_NOTIFICATION_TOKEN = "pref_notification_token";

    private static MyPreferenceManager instance;
    private static SharedPreferences preferences;

    public static MyPreferenceManager getInstance(Context context) {

        if (instance == null) {
            instance = new MyPreferenceManager();
        }

        // Get preference manager
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        return instance;
    }

    public boolean isLogin() {
        return preferences.getBoolean(PREF_IS_LOGIN, false);
    }

    public void setIsLogin(boolean isLogin) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_IS_LOGIN, isLogin);
        editor.apply();
    }

    public void saveUserLogin(User user) {
        //save user preference
        SharedPreferences.Editor editor = preferences.edit();
        // The user is stored as the JSON string the User class produces and is rebuilt in
        // getUserLogin through the User(String) constructor.
        editor.putString(PREF_USER_LOGIN, user.getJsonString());
        editor.apply();
    }

    public User getUserLogin() {
        // With no saved user, an empty User is returned rather than null, so callers never get
        // null from this method.
        User user = new User();
        String userString = preferences.getString(PREF_USER_LOGIN, "");
        if (!TextUtils.isEmpty(userString)) {
            user = new User(userString);
        }

        return user;
    }

    public void setIsVibrationEnable(boolean isVibrationEnable) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_IS_VIBRATION_ENABLE, isVibrationEnable);
        editor.apply();

    }

    public boolean isVibrationEnable() {
        // Vibration, light and PR notifications all default to enabled when their key has never
        // been written.
        return preferences.getBoolean(PREF_IS_VIBRATION_ENABLE, true);
    }

    public void setIsLightEnable(boolean isLightEnable) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_IS_LIGHT_ENABLE, isLightEnable);
        editor.apply();
    }

    public boolean isLightEnable() {
        return preferences.getBoolean(PREF_IS_LIGHT_ENABLE, true);
    }

    public boolean isSubscribePrNotification() {
        return preferences.getBoolean(PREF_IS_SUBSCRIBE_PR_NOTIFICATION, true);
    }

    public void setSubscribePrNotification(boolean isSubscribePrNotification) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_IS_SUBSCRIBE_PR_NOTIFICATION, isSubscribePrNotification);
        editor.apply();
    }

    public void setMessageLimit(int messageLimit) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_MESSAGE_LIMIT, messageLimit);
        editor.apply();
    }

    public int getMessageLimit() {
        // Defaults to 50 when no limit has been saved.
        return preferences.getInt(PREF_MESSAGE_LIMIT, 50);
    }

    public void setCurrentLocation(LocationImpl currentLocation) {
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        // The whole object is serialised with Gson, and getCurrentLocation reads it back into the
        // same class.
        editor.putString(PREF_CURRENT_LOCATION, gson.toJson(currentLocation));
        editor.apply();
    }

    public LocationImpl getCurrentLocation() {
        String json = preferences.getString(PREF_CURRENT_LOCATION, "");
        // With nothing saved, a new empty LocationImpl is returned instead of null.
        if (json.isEmpty()) {
            return new LocationImpl();
        }

        return new Gson().fromJson(json, LocationImpl.class);
    }

    public void setLastKnownLocation(LocationImpl lastKnownLocation) {
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        editor.putString(PREF_LAST_KNOWN_LOCATION, gson.toJson(lastKnownLocation));
        editor.apply();
    }

    public LocationImpl getLastKnownLocation() {
        String json = preferences.getString(PREF_LAST_KNOWN_LOCATION, "");
        if (json.isEmpty()) {
            return new LocationImpl();
        }

        return new Gson().fromJson(json, LocationImpl.class);
    }

    public int getFontSize() {
        // Defaults to 16 when unset.
        return preferences.getInt(PREF_FONT_SIZE, 16);
    }

    private void setFontSize(int fontSize) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_FONT_SIZE, fontSize);
        editor.apply();
    }

    public void increaseFontSize() {
        // Each step is 2 with no bounds applied: from the default 16, two increases give 20 and
        // one decrease then gives 18.
        setFontSize(getFontSize() + 2);
    }

    public void decreaseFontSize() {
        setFontSize(getFontSize() - 2);
    }

    public String getNotificationToken() {
        return preferences.getString(PREF_NOTIFICATION_TOKEN, "");
    }

    public void setNotificationToken(String notificationToken) {
        // The token defaults to an empty string when none has been saved.
        preferences.edit().putString(PREF_NOTIFICATION_TOKEN, notificationToken).apply();
    }
}
