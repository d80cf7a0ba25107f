/*
 * Declares the analytics calls the app makes (screen views, login attempts, chats,
 * favorite-location picks and the current user), implemented by a Firebase and a Google Analytics
 * backend.
 */
package th.or.qualetro.livechat.Analytics;

import th.or.qualetro.livechat.Models.LocationImpl;
import th.or.qualetro.livechat.Models.User;

public interface AnalyticsInterface {
    void viewScreen(String screenName);
    void login(String username, boolean isLoginSuccess, String errorMessage);
    void chat(boolean isEmergency, boolean isReceiving, LocationImpl location);
    void selectFavoriteLocation(int position, LocationImpl location);
    void setUser(User user);
}
