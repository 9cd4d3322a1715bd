// Stands in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging): gives this
// install a stable registration token, kept in the app's preferences. Messages sent to it through
// the FcmRelay of stubs/ reach the app's FirebaseMessagingService.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        try {
            return Tasks.forResult(installToken());
        } catch (IllegalStateException e) {
            return Tasks.forException(e);
        }
    }

    /** Made once per install (app data), then always the same. */
    static synchronized String installToken() {
        Context app = FirebaseApp.currentApplication();
        if (app == null) {
            throw new IllegalStateException("No application to keep a token for.");
        }
        SharedPreferences prefs = app.getSharedPreferences("firebase_messaging_stub", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
            SecureRandom random = new SecureRandom();
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < 22; i++) {
                id.append(chars.charAt(random.nextInt(chars.length())));
            }
            StringBuilder secret = new StringBuilder();
            for (int i = 0; i < 140; i++) {
                secret.append(chars.charAt(random.nextInt(chars.length())));
            }
            token = id + ":" + secret;
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}
