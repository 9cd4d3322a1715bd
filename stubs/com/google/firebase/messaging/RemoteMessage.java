// Stands in for com.google.firebase.messaging.RemoteMessage (firebase-messaging): a received push
// message, its data payload and its optional notification part.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only a data map and an optional notification, without the sender, message id and other
 * fields the real message carries.
 */
public class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = new HashMap<>(data);
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
