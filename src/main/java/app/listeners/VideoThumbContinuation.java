package app.listeners;

import android.net.Uri;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.alravio.withu.model.Content;
import com.alravio.withu.services.Uploader;

/**
 * After an Uploader's video thumbnail upload: asks for the thumbnail's download URL. A failed
 * thumbnail upload does not stop the video, which then starts with an empty thumbnail URL.
 */
public final class VideoThumbContinuation implements Continuation<UploadTask.TaskSnapshot, Task<Uri>> {
    public final Uploader uploader;
    public final Content content;
    public final StorageReference thumbRef;

    public VideoThumbContinuation(Uploader uploader, Content content, StorageReference thumbRef) {
        this.uploader = uploader;
        this.content = content;
        this.thumbRef = thumbRef;
    }

    @Override
    public final Task<Uri> then(Task<UploadTask.TaskSnapshot> task) {
        if (!task.isSuccessful()) {
            uploader.uploadVideo(content, "");
        }
        return thumbRef.getDownloadUrl();
    }
}
