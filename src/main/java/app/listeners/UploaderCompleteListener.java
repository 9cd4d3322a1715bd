package app.listeners;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FieldValue;
import com.alravio.withu.model.Content;
import com.alravio.withu.services.Uploader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import app.emoticon.JsonUtils;
import kotlin.text.StringsKt;

/**
 * An Uploader's download-URL step finished. Id 0: an image, whose URL is sent to the partner.
 * Any other id: a video thumbnail, whose stream is closed and whose URL goes with the video
 * upload that starts next. A failed task does nothing here.
 */
public final class UploaderCompleteListener implements OnCompleteListener<Uri> {
    public final Uploader uploader;
    public final Content content;
    public final int id;

    public UploaderCompleteListener(Uploader uploader, Content content, int id) {
        this.uploader = uploader;
        this.content = content;
        this.id = id;
    }

    @Override
    public final void onComplete(Task<Uri> task) {
        if (!task.isSuccessful()) {
            return;
        }
        String url = task.getResult().toString();
        if (id == 0) {
            HashMap<String, Object> map = new HashMap<>();
            map.put(uploader.myPosition == 1 ? "uo_image" : "ut_image", url);
            map.put("time", FieldValue.serverTimestamp());
            if (content.getDestroySeconds() != 0L) {
                map.put("delete_time", content.getDestroySeconds());
            }
            if (content.getRedirectKey() != null && !TextUtils.isEmpty(content.getRedirectKey())) {
                map.put("redirect_key", content.getRedirectKey());
            }
            map.put("status", "sent");
            if (content.getSub_content() != null && !StringsKt.equals(content.getSub_content(), "", true)) {
                map.put("sContent", content.getSub_content());
            }
            try {
                map.put("key", content.getKey());
                if (uploader.listener != null) {
                    uploader.listener.sendPartnerNotification(JsonUtils.toJson(map));
                }
                uploader.broadcastStatus("upload_completed", -1);
            } catch (Exception e) {
                uploader.broadcastStatus("upload_failed", -1);
            }
        } else {
            try {
                InputStream stream = uploader.videoThumbStream;
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            uploader.uploadVideo(content, url);
        }
    }
}
