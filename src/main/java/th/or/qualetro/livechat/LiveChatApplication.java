package th.or.qualetro.livechat;

import android.app.Application;
import android.content.Context;

import timber.log.Timber;

/**
 * The app's Application. It keeps the application context for code that has no context of its
 * own, and plants Timber's debug tree so that the app's Timber calls reach the log. Both happen in
 * onCreate, before any activity runs.
 */
public class LiveChatApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Timber.plant(new Timber.DebugTree());
    }

    public static Context getContext() {
        return context;
    }
}
