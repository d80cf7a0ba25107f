/**
 * Stand-in for Firebase Cloud Messaging's service: a plain Service whose message and token
 * callbacks do nothing until the app overrides them. The host (a test) delivers a push by calling
 * onMessageReceived on the declared service.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
