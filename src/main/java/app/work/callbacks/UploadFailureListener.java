/*
 * Failure callback for the upload worker's tasks: every id, 0 through 2 and any other, broadcasts
 * upload_failed with -1 as the progress value. The exception is not passed on, so the broadcast
 * carries nothing to tell which task failed.
 */
package app.work.callbacks;

import com.google.android.gms.tasks.OnFailureListener;
import com.alravio.withu.workers.UploadWorker;

public final class UploadFailureListener implements OnFailureListener {
   public final int id;
   public final UploadWorker worker;

   public UploadFailureListener(UploadWorker worker, int id) {
      this.id = id;
      this.worker = worker;
   }

   @Override
   public final void onFailure(Exception e) {
      switch(this.id) {
      case 0:
         this.worker.broadcastProgress("upload_failed", -1);
         break;
      case 1:
         this.worker.broadcastProgress("upload_failed", -1);
         break;
      case 2:
         this.worker.broadcastProgress("upload_failed", -1);
         break;
      default:
         this.worker.broadcastProgress("upload_failed", -1);
      }

   }
}
