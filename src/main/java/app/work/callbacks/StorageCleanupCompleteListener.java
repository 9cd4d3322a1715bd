/*
 * Completion callback for one of the worker's four listing tasks, with the id choosing which stage
 * it signals. Each completion first appends any listed item references to the worker's shared
 * pendingFiles list. It then calls the matching stage method, so that listing's items are already
 * queued when the stage method runs.
 */
package app.work.callbacks;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageReference;
import com.alravio.withu.workers.StorageCleanupWorker;

import java.util.Collection;
import java.util.List;

public final class StorageCleanupCompleteListener implements OnCompleteListener {
   public final int id;
   public final StorageCleanupWorker worker;

   public StorageCleanupCompleteListener(StorageCleanupWorker worker, int id) {
      this.id = id;
      this.worker = worker;
   }

   @Override
   public final void onComplete(Task task) {
      // Ids 0 to 2 map to the first three stages; any other id, not only 3, signals the fourth.
      switch(this.id) {
      case 0:
         this.collectListedItems(task);
         this.worker.onFirstListingDone();
         break;
      case 1:
         this.collectListedItems(task);
         this.worker.onSecondListingDone();
         break;
      case 2:
         this.collectListedItems(task);
         this.worker.onThirdListingDone();
         break;
      default:
         this.collectListedItems(task);
         this.worker.onFourthListingDone();
      }

   }

   // Adds the references of a successful listing to the worker's pending list.
   private void collectListedItems(Task task) {
      // A failed task adds nothing, but onComplete still signals its stage, so the stage advances
      // whether or not the listing succeeded.
      if (task.isSuccessful()) {
         ListResult result = (ListResult) task.getResult();
         Collection items = result.getItems();
         if (!items.isEmpty()) {
            List pending = this.worker.pendingFiles;
            List<StorageReference> listed = result.getItems();
            pending.addAll(listed);
         }
      }
   }
}
