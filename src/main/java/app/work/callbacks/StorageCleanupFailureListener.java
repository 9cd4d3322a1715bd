/*
 * Failure callback for the worker's tasks, where ids 0 to 3 signal the matching listing stage just
 * as the completion listener does. Any other id calls onOtherTaskFailed, and the exception itself
 * is ignored.
 */
package app.work.callbacks;

import com.google.android.gms.tasks.OnFailureListener;
import com.alravio.withu.workers.StorageCleanupWorker;

public final class StorageCleanupFailureListener implements OnFailureListener {
   public final int id;
   public final StorageCleanupWorker worker;

   public StorageCleanupFailureListener(StorageCleanupWorker worker, int id) {
      this.id = id;
      this.worker = worker;
   }

   @Override
   public final void onFailure(Exception e) {
      switch(this.id) {
      case 0:
         this.worker.onFirstListingDone();
         break;
      case 1:
         this.worker.onSecondListingDone();
         break;
      case 2:
         this.worker.onThirdListingDone();
         break;
      case 3:
         this.worker.onFourthListingDone();
         break;
      default:
         this.worker.onOtherTaskFailed();
      }

   }
}
