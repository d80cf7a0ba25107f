/*
 * Fans each analytics event out to a fixed set of trackers through one shared singleton.
 * getInstance builds the instance and the tracker list together on first use, with the Google
 * tracker first and the Firebase one second. Every interface method then forwards its arguments
 * unchanged to each tracker in that order.
 */
package th.or.qualetro.livechat.Utils;

import java.util.ArrayList;

import th.or.qualetro.livechat.Analytics.AnalyticsInterface;
import th.or.qualetro.livechat.Analytics.FirebaseAnalytics;
import th.or.qualetro.livechat.Analytics.GoogleAnalytics;
import th.or.qualetro.livechat.Models.LocationImpl;
import th.or.qualetro.livechat.Models.User;

public class AnalyticsUtil implements AnalyticsInterface {
    private static AnalyticsUtil instance;
    /**
     * Filled only inside getInstance, so the forwarding methods rely on getInstance having run
     * before any of them.
     */
    private static ArrayList<AnalyticsInterface> analytics;

    /**
     * Later calls return the same instance and leave the tracker list untouched.
     */
    public static AnalyticsUtil getInstance() {
        if (instance == null) {
            instance = new AnalyticsUtil();
            analytics = new ArrayList<>();
            analytics.add(GoogleAnalytics.getInstance());
            analytics.add(FirebaseAnalytics.getInstance());
        }
        return instance;
    }

    @Override
    public void viewScreen(String screenName) {
        for (AnalyticsInterface ai : analytics) {
            ai.viewScreen(screenName);
        }
    }

    @Override
    public void login(String username, boolean isLoginSuccess, String errorMessage) {
        for (AnalyticsInterface ai : analytics) {
            ai.login(username, isLoginSuccess, errorMessage);
        }
    }

    @Override
    public void chat(boolean isEmergency, boolean isReceiving, LocationImpl location) {
        for (AnalyticsInterface ai : analytics) {
            ai.chat(isEmergency, isReceiving, location);
        }
    }

    @Override
    public void selectFavoriteLocation(int position, LocationImpl location) {
        for (AnalyticsInterface ai : analytics) {
            ai.selectFavoriteLocation(position, location);
        }
    }

    @Override
    public void setUser(User user) {
        for (AnalyticsInterface ai : analytics) {
            ai.setUser(user);
        }
    }
}
