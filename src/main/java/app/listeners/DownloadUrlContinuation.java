/*
 * Provides a task continuation that turns a finished Firebase Storage step into a request for the
 * held reference's download URL. When the previous task succeeded, it returns the Task from
 * getDownloadUrl(). When it failed, it rethrows that task's exception, so the chained task fails
 * with the original error instead of resolving a URL.
 */
package app.listeners;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.StorageReference;

public final class DownloadUrlContinuation implements Continuation {

    public final StorageReference reference;
    public final int kind;

    public DownloadUrlContinuation(StorageReference reference, int kind) {
        this.kind = kind;
        this.reference = reference;
    }

    @Override
    public final Object then(Task task) throws Exception {

        // Every case, including default, runs the same code, so the kind value does not change the
        // result and any int is accepted.
        switch (kind)
        {
            case 0:
                StorageReference storageReference = reference;
                if (task.isSuccessful()) {
                    return storageReference.getDownloadUrl();
                }
                Exception exception = task.getException();
                // An exception thrown from then() makes the continuation's resulting task fail
                // with this same exception.
                throw exception;
            case 1:
                StorageReference storageReference3 = reference;
                if (task.isSuccessful()) {
                    return storageReference3.getDownloadUrl();
                }
                Exception exception4 = task.getException();
                throw exception4;
            case 2 :
                //UploadWorker
                StorageReference storageReference5 = reference;
                if (task.isSuccessful()) {
                    return storageReference5.getDownloadUrl();
                }
                Exception exception8 = task.getException();
                throw exception8;
            default:
                //UploadWorker
                StorageReference storageReference6 = reference;
                if (task.isSuccessful()) {
                    return storageReference6.getDownloadUrl();
                }
                Exception exception8_m = task.getException();
                throw exception8_m;
        }
    }
}
