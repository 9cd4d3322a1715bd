/*
 * Failure callback for a Firestore task that reports the restore as finished to its
 * RestoreContentWorker; the type 0 branch and the default branch make the same status call.
 */
package app.work.callbacks;

import com.google.android.gms.tasks.OnFailureListener;
import com.alravio.withu.workers.RestoreContentWorker;

public final class RestoreFailureListener implements OnFailureListener {

    public final int type;
    public final RestoreContentWorker worker;

    public RestoreFailureListener(RestoreContentWorker instance, int type) {
this.type = type;
worker=instance;
    }

    @Override
    public final void onFailure(Exception it) {

    switch (type) {

            case 0:
                RestoreContentWorker worker = this.worker;

                // The exception is not inspected. Any failure reports the same key and action that
                // RestoreQueryListener uses when its restore scan ends.
                worker.sendRestoreStatus("fetch_server_restore_complete", "com.example.withu.restore");

                return;

            default:

                RestoreContentWorker scanWorker = this.worker;

                scanWorker.sendRestoreStatus("fetch_server_restore_complete", "com.example.withu.restore");
        }
    }

}
