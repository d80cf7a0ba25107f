/**
 * Stand-in for Firebase Remote Config: the values are the defaults read from the app's defaults
 * xml (Firebase's format: defaultsMap of entry elements, each with a key and a value). There is no
 * config server, so a fetch finds no newer values and activating changes nothing.
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    }

    /**
     * Firebase finds the app by itself; so does this, through the platform.
     */
    public void setDefaultsAsync(int resourceId) {
        XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId);
        try {
            String key = null;
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("key")) {
                    key = parser.nextText();
                } else if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("value")) {
                    values.put(key, parser.nextText());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e("FirebaseRemoteConfig", "Cannot read the defaults", e);
        }
        parser.close();
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return new Task<>(null);
    }

    public void fetchAndActivate() {
    }

    /**
     * There are no fetched values to make active, so the task's result, whether any were, is
     * false.
     */
    public Task<Boolean> activate() {
        return new Task<>(false);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    /**
     * A key with no value reads as "", as in Firebase.
     */
    public String getString(String key) {
        String value = values.get(key);
        return value != null ? value : "";
    }
}
