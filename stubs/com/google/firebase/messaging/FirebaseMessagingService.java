// Stands in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging): the
// service the app extends; the FcmRelay of stubs/ hands it the messages sent to this install.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Runs one delivery on a fresh instance bound to the application, as the system would. */
    final void deliver(Context application, RemoteMessage message) {
        attachBaseContext(application);
        onCreate();
        try {
            onMessageReceived(message);
        } finally {
            onDestroy();
        }
    }
}
