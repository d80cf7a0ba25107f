/**
 * Stand-in for Firebase Crashlytics: crashes stay in the log and nothing is collected, so the
 * collection switch changes nothing.
 */
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    public static FirebaseCrashlytics getInstance() {
        return new FirebaseCrashlytics();
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }
}
