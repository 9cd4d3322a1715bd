package com.google.firebase.firestore.core;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.StorageReference;
import com.alravio.withu.workers.StorageCleanupWorker;

/**
 * The metadata of the file at the head of the cleanup queue was requested. When it could be read
 * the file exists and is deleted; the queue moves on once the delete has finished, whatever its
 * outcome. A failed lookup is left to the worker's failure listener, which skips the file.
 */
public final class MetadataCompleteListener implements OnCompleteListener {
    public final StorageReference fileRef;
    public final StorageCleanupWorker worker;
    public final int kind;

    public MetadataCompleteListener(StorageReference fileRef, StorageCleanupWorker worker, int kind) {
        this.fileRef = fileRef;
        this.worker = worker;
        this.kind = kind;
    }

    @Override
    public final void onComplete(Task task) {
        if (task.isSuccessful()) {
            fileRef.delete().addOnCompleteListener(deleted -> worker.advanceQueue());
        }
    }
}
