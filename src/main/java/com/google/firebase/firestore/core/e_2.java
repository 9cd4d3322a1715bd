package com.google.firebase.firestore.core;

import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.alravio.withu.model.Content;
import com.alravio.withu.services.Uploader;

import java.io.IOException;

/**
 * The app's completion listener kept under this name: a video's thumbnail is uploaded, so its
 * stream is closed and the video itself is uploaded with the thumbnail's download URL.
 */
public final class e_2 implements OnCompleteListener {
    public final int mode;
    public final Uploader uploader;
    public final Content content;

    public e_2(Uploader uploader, Content cItem, int mode) {
        this.mode = mode;
        this.uploader = uploader;
        this.content = cItem;
    }

    @Override
    public void onComplete(Task task) {
        if (!task.isSuccessful()) return;
        try {
            if (uploader.videoThumbStream != null) {
                uploader.videoThumbStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        uploader.uploadVideo(content, ((Uri) task.getResult()).toString());
    }
}
