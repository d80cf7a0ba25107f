/**
 * Stand-in for Firebase Cloud Messaging: this install's token is made once (a random UUID) and
 * kept, with the subscribed topics, in the app's shared preferences "firebase_messaging" (keys
 * "token" and "topics"), where tests can read them.
 */
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {

    // Firebase finds the app by itself; so does this, through the platform.
    private final SharedPreferences preferences = ActivityThread.currentApplication()
            .getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging();
    }

    public Task<String> getToken() {
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).apply();
        }
        return new Task<>(token);
    }

    public void subscribeToTopic(String topic) {
        Set<String> topics = new HashSet<>(preferences.getStringSet("topics", Collections.emptySet()));
        topics.add(topic);
        preferences.edit().putStringSet("topics", topics).apply();
    }

    public void unsubscribeFromTopic(String topic) {
        Set<String> topics = new HashSet<>(preferences.getStringSet("topics", Collections.emptySet()));
        topics.remove(topic);
        preferences.edit().putStringSet("topics", topics).apply();
    }
}
