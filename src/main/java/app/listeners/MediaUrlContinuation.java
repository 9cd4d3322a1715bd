/*
 * Provides a task continuation that chains a Firebase Storage step to a request for the stored
 * reference's download URL. After a successful task it returns the Task from getDownloadUrl(),
 * whose result is the URL. After a failed task it rethrows the exception recorded on that task, so
 * whatever waits on the chain sees the storage error itself. The kind passed to the constructor is
 * stored but does not change the outcome.
 */
package app.listeners;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.StorageReference;

public final class MediaUrlContinuation implements Continuation {

    public final StorageReference reference;
    public final int kind;

    public MediaUrlContinuation(StorageReference reference, int kind) {
        this.kind = kind;
        this.reference = reference;
    }

    @Override
    public final Object then(Task task) throws Exception {
        // Cases 0 to 5 and default have identical bodies, so kind only selects among copies of one
        // path, and values outside 0 to 5 fall into default with the same effect.
        switch (kind)
        {
            case 0:
                StorageReference storageReference = reference;
                // Only a successful previous step leads to the URL lookup, because the reference
                // is assumed to hold the file once that step completed.
                if (task.isSuccessful()) {
                    return storageReference.getDownloadUrl();
                }
                Exception exception = task.getException();
                // Throwing inside then() fails the chained task, so callers' failure listeners
                // receive this exception unchanged.
                throw exception;
            case 1 :
                StorageReference storageReference3 = this.reference;
                if (task.isSuccessful()) {
                    return storageReference3.getDownloadUrl();
                }
                Exception exception3 = task.getException();
                throw exception3;
            case 2 :
                StorageReference storageReference6 = reference;
                if (task.isSuccessful()) {
                    return storageReference6.getDownloadUrl();
                }
                Exception exception7 = task.getException();
                throw exception7;
            case 3:
                StorageReference storageReference6_p = this.reference;
                if (task.isSuccessful()) {
                    return storageReference6_p.getDownloadUrl();
                }
                Exception exception7_p = task.getException();
                throw exception7_p;
            case 4:
                //UploadWorker
                StorageReference storageReference6_raw = this.reference;
                if (task.isSuccessful()) {
                    return storageReference6_raw.getDownloadUrl();
                }
                Exception exception10 = task.getException();
                throw exception10;
            case 5 :
                //UploadWorker
                StorageReference storageReference6_q = this.reference;
                if (task.isSuccessful()) {
                    return storageReference6_q.getDownloadUrl();
                }

                Exception exception11 = task.getException();
                throw exception11;
            default :
                //UploadWorker
                StorageReference storageReference6_q_p = this.reference;
                if (task.isSuccessful()) {
                    return storageReference6_q_p.getDownloadUrl();
                }

                Exception exception11_p = task.getException();
                throw exception11_p;
        }

    }
}
