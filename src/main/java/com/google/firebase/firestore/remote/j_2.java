package com.google.firebase.firestore.remote;

import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.alravio.withu.model.Content;
import com.alravio.withu.model.User;
import com.alravio.withu.services.Uploader;
import com.alravio.withu.ui.activities.LoginActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import app.emoticon.JsonUtils;
import app.emoticon.MediaFiles;
import app.ui.AppPrefs;
import kotlin.jvm.internal.Ref;

/**
 * The app's completion listener kept under this name. Mode 1: an audio upload's download URL is
 * ready; the stream is closed and the partner is sent the audio message (uo_audio or ut_audio by
 * the uploader's position). Mode 2: the push token asked for after sign-in found the user's
 * document; the token is written to it and the user goes on with that document's profile.
 */
public final class j_2 implements OnCompleteListener {
    public final int mode;
    public final Object owner;
    public final Object value;
    public final Object extra;

    public j_2(InputStream stream, Uploader uploader, Content cItem, int mode) {
        this.mode = mode;
        this.value = stream;
        this.owner = uploader;
        this.extra = cItem;
    }

    public j_2(LoginActivity activity, FirebaseUser user, Ref.ObjectRef document, int mode) {
        this.mode = mode;
        this.owner = activity;
        this.value = user;
        this.extra = document;
    }

    @Override
    public void onComplete(Task task) {
        if (mode == 1) {
            Uploader uploader = (Uploader) owner;
            Content cItem = (Content) extra;
            // A failed upload is reported by the upload task's failure listener.
            if (!task.isSuccessful()) return;
            try {
                ((InputStream) value).close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String url = ((Uri) task.getResult()).toString();
            Map<String, Object> contentMap = new HashMap<>();
            contentMap.put(uploader.myPosition == 1 ? "uo_audio" : "ut_audio", url);
            contentMap.put("time", FieldValue.serverTimestamp());
            if (cItem.getDestroySeconds() != 0) {
                contentMap.put("delete_time", cItem.getDestroySeconds());
            }
            if (MediaFiles.isValidString(cItem.getRedirectKey())) {
                contentMap.put("redirect_key", cItem.getRedirectKey());
            }
            contentMap.put("status", "sent");
            try {
                contentMap.put("key", cItem.getKey());
                if (uploader.listener != null) {
                    uploader.listener.sendPartnerNotification(JsonUtils.toJson(contentMap));
                }
                uploader.broadcastStatus("upload_completed", -1);
            } catch (Exception e) {
                uploader.broadcastStatus("upload_failed", -1);
            }
        } else {
            LoginActivity activity = (LoginActivity) owner;
            FirebaseUser user = (FirebaseUser) value;
            DocumentSnapshot document = (DocumentSnapshot) ((Ref.ObjectRef) extra).element;
            // A failed token request is reported by LoginFailureListener.
            if (!task.isSuccessful() || activity.isFinishing()) return;
            String token = (String) task.getResult();
            if (MediaFiles.isValidString(token)) {
                FirebaseFirestore.getInstance().collection("users").document(user.getUid()).update("token", token);
            }
            User profile = new User(document);
            AppPrefs.putStringPref("mineEmail", profile.getEmail());
            activity.navigateAfterLogin(profile);
        }
    }
}
