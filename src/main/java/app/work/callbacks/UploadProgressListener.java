/*
 * Progress callback for an upload task that turns each snapshot into a whole-number percentage and
 * broadcasts it as upload_progress; every id takes the same path.
 */
package app.work.callbacks;

import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.UploadTask;
import com.alravio.withu.workers.UploadWorker;

import java.io.File;

public final class UploadProgressListener implements OnProgressListener {
   public final int id;
   public final File file;
   public final UploadWorker worker;

   public UploadProgressListener(File file, UploadWorker worker, int id) {
      this.id = id;
      this.file = file;
      this.worker = worker;
   }

   @Override
   public final void onProgress(Object progress) {
      UploadTask.TaskSnapshot snapshot = (UploadTask.TaskSnapshot) progress;
      switch(this.id) {
      case 0:
         this.reportProgress(snapshot);
         break;
      case 1:
         this.reportProgress(snapshot);
         break;
      case 2:
         this.reportProgress(snapshot);
         break;
      default:
         this.reportProgress(snapshot);
      }

   }

   // Reports the transferred bytes as a percentage of the local file's size.
   private void reportProgress(UploadTask.TaskSnapshot snapshot) {
      // The total is the local file's length rather than a count from the snapshot. For example,
      // 512 of 2048 bytes gives 512 * 100.0 / 2048 = 25.0, which is cast to 25, and 33.9 would
      // truncate to 33.
      long length = this.file.length();
      this.worker.broadcastProgress("upload_progress", (int) (snapshot.getBytesTransferred() * 100.0 / length));
   }
}
