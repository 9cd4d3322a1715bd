/*
 * Uploads the bytes of a compressed image to Firebase Storage and passes the upload's result,
 * failure and progress to listeners tied to the owner. The constructor fixes the owner, file name
 * and kind, and onImageCompressed is the only entry point. Kind 10 casts owner to Uploader and any
 * other value casts it to UploadWorker, so an owner of the other type throws ClassCastException at
 * the cast. In both branches the task is stored on the owner first. A continuation chained on the
 * task feeds a completion listener, while the failure and progress listeners are attached to the
 * upload itself.
 */
package handlers;

import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.alravio.withu.services.Uploader;
import com.alravio.withu.workers.UploadWorker;

import java.io.File;

import app.listeners.DownloadUrlContinuation;
import app.listeners.FailureHandlerListener;
import app.listeners.ImageCompressListener;
import app.listeners.MediaUrlContinuation;
import app.listeners.ProgressListener;
import app.listeners.TaskCompleteListener;
import app.ui.listeners.MultiTaskCompleteListener;

/**
 * Receives the compressed profile picture and uploads it as images/<name> under the user's
 * storage folder. Kind 10 belongs to an Uploader, any other kind to an UploadWorker. The download
 * URL then goes into the user's "dp" field (TaskCompleteListener 0, MultiTaskCompleteListener).
 */
public final class CompressionHandler implements ImageCompressListener {
    /**
     * Only the value 10 is tested, so every other value, including 0, takes the UploadWorker
     * branch.
     */
    public final int kind;
    public final Object owner;
    public final String fileName;

    public CompressionHandler(Object owner, String fileName, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.fileName = fileName;
    }

    @Override
    public final void onImageCompressed(byte[] bytes, File file) {
        if (kind == 10) {
            Uploader uploader = (Uploader) owner;
            StorageReference child = uploader.getStorageRef().child("images/" + fileName);
            UploadTask task = child.putBytes(bytes);
            // The task is stored before any listener is added, so the owner holds the running task
            // from the moment putBytes starts it.
            uploader.setUploadTask(task);
            task.continueWithTask(new DownloadUrlContinuation(child, 1))
                    .addOnCompleteListener(new TaskCompleteListener(uploader, 0));
            task.addOnFailureListener(new FailureHandlerListener(uploader, 0))
                    .addOnProgressListener(new ProgressListener(file, uploader, 1));
        } else {
            UploadWorker worker = (UploadWorker) owner;
            StorageReference child = worker.getStorageRoot().child("images/" + fileName);
            UploadTask task = child.putBytes(bytes);
            worker.setCurrentTask(task);
            task.continueWithTask(new MediaUrlContinuation(child, 5))
                    .addOnCompleteListener(new MultiTaskCompleteListener(worker, 5));
            task.addOnFailureListener(new FailureHandlerListener(worker, 3))
                    .addOnProgressListener(new ProgressListener(file, worker, 2));
        }
    }
}
