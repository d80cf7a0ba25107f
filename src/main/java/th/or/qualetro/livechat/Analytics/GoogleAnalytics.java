/*
 * Sends the same analytics events to Google Analytics through one shared Tracker built on the
 * first getInstance call. That call configures dispatch, creates the tracker and enables exception
 * reporting, advertising-ID collection and automatic activity screen tracking. Screen views are
 * sent by hand only when automatic tracking is off. The other events become event hits with a
 * fixed category and custom string fields. setUser records nothing.
 */
package th.or.qualetro.livechat.Analytics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import th.or.qualetro.livechat.LiveChatApplication;
import th.or.qualetro.livechat.Models.LocationImpl;
import th.or.qualetro.livechat.Models.User;

public class GoogleAnalytics implements AnalyticsInterface {

    /**
     * Shared by every instance method; it is null until getInstance has run, so the event methods
     * need getInstance called first.
     */
    private static Tracker mTracker;
    private static GoogleAnalytics instance;
    private static String TAG = "GoogleAnalytics";

    // Auto-report activity screen views to Google Analytics
    private static boolean isEnableAutoActivityTracking = true;

    public static GoogleAnalytics getInstance() {
        // Lazy, unsynchronized setup that runs once; later calls return the same instance with the
        // tracker already configured.
        if (instance == null) {
            instance = new GoogleAnalytics();

            com.google.android.gms.analytics.GoogleAnalytics googleAnalytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(LiveChatApplication.getContext());
            // With dry run off, hits are really sent rather than only logged locally.
            googleAnalytics.setDryRun(false);
            // Queued hits are dispatched every 15 seconds, so a hit may reach Google Analytics up
            // to that long after it is sent.
            googleAnalytics.setLocalDispatchPeriod(15);
            mTracker = googleAnalytics.newTracker("UA-XXXXXXXX-X");

            // Automatically reports uncaught exceptions
            mTracker.enableExceptionReporting(true);

            // Enables Advertising Features
            mTracker.enableAdvertisingIdCollection(true);

            // Tracking activity screens
            mTracker.enableAutoActivityTracking(isEnableAutoActivityTracking);
        }
        return instance;
    }

    @Override
    public void viewScreen(String screenName) {
        // When activities are tracked automatically, manual screen hits would repeat those views,
        // so nothing is sent. With the flag true, calls from BaseActivity and BaseFragment log
        // nothing here.
        if (isEnableAutoActivityTracking) {
            return;
        }
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void login(String username, boolean isLoginSuccess, String errorMessage) {
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        // The category names the event, and the details go in as custom string fields, with
        // booleans sent as "true" or "false".
        eventBuilder.setCategory("Login");
        eventBuilder.set("Username", username);
        eventBuilder.set("is Login Success", String.valueOf(isLoginSuccess));
        // An empty message means the login had no error, so the field is left out.
        if (!errorMessage.isEmpty()) {
            eventBuilder.set("Error Message", errorMessage);
        }
        mTracker.send(eventBuilder.build());
    }

    @Override
    public void chat(boolean isEmergency, boolean isReceiving, LocationImpl location) {
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCategory("Chat");
        eventBuilder.set("isEmergency", String.valueOf(isEmergency));
        eventBuilder.set("isReceiving", String.valueOf(isReceiving));
        // A null location sends only the two flags, and a null geocode drops just that field.
        if (location != null) {
            eventBuilder.set("Location Name", location.getLocationName());
            if (location.getGeoCode() != null) {
                eventBuilder.set("Geocode", location.getGeoCode());
            }
        }
        mTracker.send(eventBuilder.build());
    }

    @Override
    public void selectFavoriteLocation(int position, LocationImpl location) {
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCategory("Select Favorite Location");
        // The list position is sent as text, so position 0 becomes "0".
        eventBuilder.set("Position", String.valueOf(position));
        eventBuilder.set("Location Name", location.getLocationName());
        if (location.getGeoCode() != null) {
            eventBuilder.set("Geocode", location.getGeoCode());
        }
        mTracker.send(eventBuilder.build());
    }

    @Override
    public void setUser(User user) {
    }
}
