/*
 * Turns a finished download-URL task into a message for the partner. The URL goes into a map under
 * a field named by the upload type and the owner's position. send then adds the fields every
 * message carries and hands the map as JSON to the owner's PartnerNotifier, after which the owner
 * broadcasts "upload_completed". The audio paths close the InputStream given to the first
 * constructor; the video path closes the worker's own videoStream instead.
 */
package listeners;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FieldValue;
import com.alravio.withu.model.Content;
import com.alravio.withu.services.Uploader;
import com.alravio.withu.workers.UploadWorker;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import app.emoticon.JsonUtils;
import app.notify.PartnerNotifier;
import kotlin.text.StringsKt;

/**
 * Completion of a streamed upload's download-URL step, keyed by kind: 1 is an Uploader's audio,
 * 3 an UploadWorker's audio and 4 an UploadWorker's video (value holds the thumbnail URL there).
 * On success the stream is closed and the URL is sent to the partner; a failed task does nothing,
 * the upload's failure listener reports it.
 */
public final class StreamCompleteListener implements OnCompleteListener<Uri> {
    /**
     * Selects the switch branch in onComplete; any value other than 1 or 3 takes the video branch,
     * so kind 4 lands there.
     */
    public final int kind;
    public final Object owner;
    public final Content content;
    /**
     * Holds either the audio InputStream (first constructor) or the thumbnail URL string (second);
     * the video branch stores it as "thumb", so that branch expects the second constructor.
     */
    public final Object value;

    public StreamCompleteListener(InputStream stream, Object owner, Content content, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.content = content;
        this.value = stream;
    }

    public StreamCompleteListener(Object owner, Content content, String thumbUrl, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.content = content;
        this.value = thumbUrl;
    }

    @Override
    public final void onComplete(Task<Uri> task) {
        if (!task.isSuccessful()) {
            return;
        }
        String url = task.getResult().toString();
        Map<String, Object> contentMap = new HashMap<>();
        switch (kind) {
            case 1: {
                Uploader uploader = (Uploader) owner;
                close((InputStream) value);
                // Position 1 writes "uo_audio" and any other position writes "ut_audio"; e.g.
                // myPosition 2 gives {"ut_audio": url}.
                contentMap.put(uploader.myPosition == 1 ? "uo_audio" : "ut_audio", url);
                send(contentMap, uploader.listener);
                uploader.broadcastStatus("upload_completed", -1);
                break;
            }
            case 3: {
                UploadWorker worker = (UploadWorker) owner;
                close((InputStream) value);
                contentMap.put(worker.userPosition == 1 ? "uo_audio" : "ut_audio", url);
                send(contentMap, worker.dataSender);
                worker.broadcastProgress("upload_completed", -1);
                break;
            }
            default: {
                UploadWorker worker = (UploadWorker) owner;
                close(worker.videoStream);
                contentMap.put(worker.userPosition == 1 ? "uo_video" : "ut_video", url);
                contentMap.put("thumb", value);
                // sContent is added only for a sub content that is non-null and not empty.
                if (content.getSub_content() != null && !StringsKt.equals(content.getSub_content(), "", true)) {
                    contentMap.put("sContent", content.getSub_content());
                }
                send(contentMap, worker.dataSender);
                worker.broadcastProgress("upload_completed", -1);
            }
        }
    }

    // The shared message fields: server time, self-destruct time, redirect key, status and key.
    private void send(Map<String, Object> contentMap, PartnerNotifier notifier) {
        // The time is filled in by the Firestore server, not taken from the device clock.
        contentMap.put("time", FieldValue.serverTimestamp());
        // Zero means no self-destruct, so the delete_time field is left out entirely.
        if (content.getDestroySeconds() != 0) {
            contentMap.put("delete_time", content.getDestroySeconds());
        }
        if (content.getRedirectKey() != null && !TextUtils.isEmpty(content.getRedirectKey())) {
            contentMap.put("redirect_key", content.getRedirectKey());
        }
        contentMap.put("status", "sent");
        contentMap.put("key", content.getKey());
        // Without a notifier nothing is sent, yet the caller still broadcasts upload_completed.
        if (notifier != null) {
            notifier.sendPartnerNotification(JsonUtils.toJson(contentMap));
        }
    }

    private static void close(InputStream stream) {
        // An IOException on close is only printed, so it never stops the message from being sent.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
