package com.google.firebase.firestore.core;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.StorageReference;
import com.alravio.withu.workers.StorageCleanupWorker;

/**
 * The app's completion listener for the metadata of the file at the head of the cleanup queue:
 * the file exists, so it is deleted, and the worker moves on to the next file once the delete is
 * done, whether it worked or not. A failed metadata request goes to the failure listener.
 */
public final class MetadataCompleteListener implements OnCompleteListener {
    public final int mode;
    public final StorageReference fileRef;
    public final StorageCleanupWorker worker;

    public MetadataCompleteListener(StorageReference fileRef, StorageCleanupWorker worker, int mode) {
        this.mode = mode;
        this.fileRef = fileRef;
        this.worker = worker;
    }

    @Override
    public void onComplete(Task task) {
        if (!task.isSuccessful()) return;
        fileRef.delete().addOnCompleteListener(done -> worker.advanceQueue());
    }
}
