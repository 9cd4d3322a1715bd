/*
 * Handles the chat notification's action intents. For reply_action it reads the typed text from
 * the RemoteInput results; if the trimmed text is valid, it stores it as a pending message from
 * the signed-in email, with the chat expiry setting, and starts the Uploader. Either recognised
 * action then queues a MarkAsReadWorker run and cancels the notification, while any other action
 * returns untouched.
 */
package com.alravio.withu.broadcasts;

import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.alravio.withu.application.WITHU;
import com.alravio.withu.model.Content;
import com.alravio.withu.workers.MarkAsReadWorker;

import app.emoticon.MediaFiles;
import app.store.DataStore;
import app.ui.AppPrefs;
import helpers.IdGenerator;

/**
 * The Reply and Mark-as-read actions of the chat notification. A reply is queued as a pending
 * text message for the Uploader; both mark the partner's messages read and close the notification.
 */
public class LocalBroadcastReceiver extends BroadcastReceiver {

    /** The id NotificationParserWorker shows chat notifications under. */
    public static final int CHAT_NOTIFICATION_ID = 109;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) return;
        if ("reply_action".equals(intent.getAction())) {
            Bundle results = RemoteInput.getResultsFromIntent(intent);
            // With no RemoteInput results, or no text under the reply key, reply stays null.
            CharSequence reply = results == null ? null : results.getCharSequence("key_reply_action");
            // An empty or invalid reply stores nothing but still falls through to marking messages
            // read.
            if (reply != null && MediaFiles.isValidString(reply.toString().trim())) {
                Content content = new Content(System.currentTimeMillis(), AppPrefs.getStringPrefOrNull("mineEmail"), 0,
                        reply.toString().trim(), null, IdGenerator.newId(), null,
                        AppPrefs.getLongPref("chat_expiration_seconds"), null, -1L, "pending");
                DataStore.getInstance().saveContent(content, true);
                WITHU.startUploader();
            }
        } else if (!"mark_as_read_action".equals(intent.getAction())) {
            return;
        }
        // REPLACE means a newer action replaces any MarkAsReadWorker run still queued under this
        // name.
        WorkManager.getInstance(context).enqueueUniqueWork("markAsReadWorker", ExistingWorkPolicy.REPLACE,
                new OneTimeWorkRequest.Builder(MarkAsReadWorker.class).build());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) manager.cancel(CHAT_NOTIFICATION_ID);
    }
}
