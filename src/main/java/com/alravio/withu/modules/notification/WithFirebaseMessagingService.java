/*
 * Passes incoming push messages to a background parser job and saves refreshed push tokens on the
 * signed-in user's record. Messages are ignored unless CoupleHelper.hasFirebaseUser() holds. A
 * message with a notification payload sends its title and body to NotificationParserWorker as
 * "note_title" and "note_content". A data-only message sends its whole map as one JSON string
 * under "sContent". Each message is enqueued through WorkManager as a separate one-time request.
 * onNewToken looks up the current user in DataStore by UID and writes the new token through
 * updateUser.
 */
package com.alravio.withu.modules.notification;

import listeners.AddEventListener;

import androidx.work.Data;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.alravio.withu.application.WITHU;
import com.alravio.withu.model.User;
import com.alravio.withu.workers.NotificationParserWorker;

import java.util.HashMap;
import java.util.Map;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;

import androidx.work.WorkManager;

import app.store.DataStore;
import app.emoticon.CoupleHelper;
import app.emoticon.MediaFiles;

public class WithFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Shared across calls and overwritten by every notification-payload message, so it holds only
     * the latest title.
     */
    public String notificationTitle = null;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // With no signed-in user, the message is dropped without queuing any work.
        if (CoupleHelper.hasFirebaseUser()) {
            if (remoteMessage.getNotification() != null) {
                notificationTitle = remoteMessage.getNotification().getTitle();
                String note_content = remoteMessage.getNotification().getBody();
                // Both title and body must be non-null, otherwise the message is dropped silently.
                if (note_content != null && notificationTitle != null) {
                    HashMap<String, Object> notificationValues = new HashMap<>();
                    notificationValues.put("note_title", notificationTitle);
                    notificationValues.put("note_content", note_content);
                    OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(NotificationParserWorker.class);
                    // The same tag as the data path; each message is its own job.
                    requestBuilder.addTag("notificationParserWorker");
                    Data parseNootificationData = new Data(notificationValues);
                    Data.toByteArrayInternal(parseNootificationData);
                    requestBuilder.setInputData(parseNootificationData);
                    OneTimeWorkRequest notificationOneTimeRequest = requestBuilder.build();
                    WorkManager.getInstance(WITHU.getInstance())
                            .enqueue(notificationOneTimeRequest);
                }
            } else if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
                Map<String, String> data = remoteMessage.getData();
                String content = null;
                if (data != null) {
                    try {
                        Gson gson = new Gson();
                        // Example: data {"type":"chat"} becomes the string {"type":"chat"}. If
                        // Gson throws, content stays null and the job is still enqueued with a
                        // null "sContent".
                        content = gson.toJson(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    HashMap<String, Object> notificationValues = new HashMap<>();
                    notificationValues.put("sContent", content);
                    OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(NotificationParserWorker.class);
                    requestBuilder.addTag("notificationParserWorker");
                    Data parseNootificationData = new Data(notificationValues);
                    Data.toByteArrayInternal(parseNootificationData);
                    requestBuilder.setInputData(parseNootificationData);
                    OneTimeWorkRequest notificationOneTimeRequest = requestBuilder.build();
                    WorkManager.getInstance(WITHU.getInstance())
                            .enqueue(notificationOneTimeRequest);
                }
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null && MediaFiles.isValidString(token)) {
            // The user is read from the local DataStore, so if no record for this UID is cached
            // there, the token is not stored.
            User self = DataStore.getInstance().getUserByUid(firebaseUser.getUid());
            if (self != null) {
                self.setFcmToken(token);
                self.updateUser(new AddEventListener(this));
            }
        }
    }
}
