/*
 * Sends the app's analytics events to Firebase Analytics through a lazily created singleton. The
 * first getInstance call builds the instance, fetches the Firebase Analytics handle from the
 * application context and turns on Crashlytics collection. Each event method packs its arguments
 * into a Bundle of string parameters and logs it under a fixed event name, leaving out optional
 * values that are empty or null. setUser records nothing.
 */
package th.or.qualetro.livechat.Analytics;

import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import th.or.qualetro.livechat.LiveChatApplication;
import th.or.qualetro.livechat.Models.LocationImpl;
import th.or.qualetro.livechat.Models.User;

public class FirebaseAnalytics implements AnalyticsInterface {
    /**
     * Both fields are static and filled together on the first getInstance call, so every event
     * method depends on getInstance having run at least once.
     */
    private static FirebaseAnalytics instance;
    private static com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;

    public static FirebaseAnalytics getInstance() {
        // Lazy creation with no locking: the Firebase handle and the Crashlytics switch are set up
        // only on the first call.
        if (instance == null) {
            instance = new FirebaseAnalytics();

            // Obtain the FirebaseAnalytics instance.
            mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(LiveChatApplication.getContext());

            // Crash collection is enabled as a side effect of the first analytics access, not when
            // the app starts.
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        }
        return instance;
    }


    @Override
    public void viewScreen(String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenName);
        mFirebaseAnalytics.logEvent("view_screen", bundle);
    }

    @Override
    public void login(String username, boolean isLoginSuccess, String errorMessage) {
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        // Booleans are logged as the strings "true" or "false" rather than as numeric parameters.
        bundle.putString("is_login_success", String.valueOf(isLoginSuccess));
        // An empty message means no error, so the parameter is left out instead of being logged as
        // an empty string.
        if (!errorMessage.isEmpty()) {
            bundle.putString("error_message", errorMessage);
        }

        mFirebaseAnalytics.logEvent("login", bundle);
    }

    @Override
    public void chat(boolean isEmergency, boolean isReceiving, LocationImpl location) {
        Bundle bundle = new Bundle();
        bundle.putString("is_emergency", String.valueOf(isEmergency));
        bundle.putString("is_receiving", String.valueOf(isReceiving));
        // Location is optional here: a null location yields an event with only the two flags, and
        // a missing geocode drops just that parameter.
        if (location != null) {
            bundle.putString("location_name", location.getLocationName());
            if (location.getGeoCode() != null) {
                bundle.putString("location_geocode", location.getGeoCode());
            }
        }
        mFirebaseAnalytics.logEvent("chat", bundle);
    }

    @Override
    public void selectFavoriteLocation(int position, LocationImpl location) {
        Bundle bundle = new Bundle();
        // The list position is logged as text, so position 2 is sent as "2".
        bundle.putString("position", String.valueOf(position));
        bundle.putString("location_name", location.getLocationName());
        if (location.getGeoCode() != null) {
            bundle.putString("location_geocode", location.getGeoCode());
        }
        mFirebaseAnalytics.logEvent("select_favorite_location", bundle);
    }

    @Override
    public void setUser(User user) {
    }
}
