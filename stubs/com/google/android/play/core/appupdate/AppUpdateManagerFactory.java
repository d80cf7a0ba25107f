/**
 * Stand-in for Play Core's AppUpdateManagerFactory: makes the stand-in update manager.
 */
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager(context);
    }
}
