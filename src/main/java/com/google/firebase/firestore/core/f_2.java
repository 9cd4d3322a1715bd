package com.google.firebase.firestore.core;

import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FieldValue;
import com.alravio.withu.model.Content;
import com.alravio.withu.services.Uploader;

import java.util.HashMap;
import java.util.Map;

import app.emoticon.JsonUtils;
import app.emoticon.MediaFiles;

/**
 * The app's completion listener kept under this name: an image upload's download URL is ready, and
 * the partner is sent the image message (uo_image or ut_image by the uploader's position, with its
 * caption as sContent).
 */
public final class f_2 implements OnCompleteListener {
    public final int mode;
    public final Uploader uploader;
    public final Content content;

    public f_2(Uploader uploader, Content cItem, int mode) {
        this.mode = mode;
        this.uploader = uploader;
        this.content = cItem;
    }

    @Override
    public void onComplete(Task task) {
        // A failed upload is reported by the upload task's failure listener.
        if (!task.isSuccessful()) return;
        String url = ((Uri) task.getResult()).toString();
        Map<String, Object> contentMap = new HashMap<>();
        contentMap.put(uploader.myPosition == 1 ? "uo_image" : "ut_image", url);
        contentMap.put("time", FieldValue.serverTimestamp());
        if (content.getDestroySeconds() != 0) {
            contentMap.put("delete_time", content.getDestroySeconds());
        }
        if (MediaFiles.isValidString(content.getRedirectKey())) {
            contentMap.put("redirect_key", content.getRedirectKey());
        }
        contentMap.put("status", "sent");
        if (MediaFiles.isValidString(content.getSub_content())) {
            contentMap.put("sContent", content.getSub_content());
        }
        try {
            contentMap.put("key", content.getKey());
            if (uploader.listener != null) {
                uploader.listener.sendPartnerNotification(JsonUtils.toJson(contentMap));
            }
            uploader.broadcastStatus("upload_completed", -1);
        } catch (Exception e) {
            uploader.broadcastStatus("upload_failed", -1);
        }
    }
}
