package observers;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.alravio.withu.workers.StorageCleanupWorker;

/**
 * Failure of the images listing that opens the storage cleanup. The cleanup itself goes on from
 * the listing's completion listener, which also runs for a failed listing, so here the failure is
 * only reported with the folder that could not be listed.
 */
public final class ImageCleanupFailureListener implements OnFailureListener {
    public final int kind;
    public final StorageCleanupWorker worker;

    public ImageCleanupFailureListener(StorageCleanupWorker worker, int kind) {
        this.kind = kind;
        this.worker = worker;
    }

    @Override
    public final void onFailure(Exception e) {
        String uid = worker.user != null ? worker.user.getUid() : null;
        Log.w("StorageCleanupWorker", "listing users/" + uid + "/images failed", e);
    }
}
