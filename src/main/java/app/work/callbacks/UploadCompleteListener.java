/*
 * Completion callback for the upload worker's tasks, with the id choosing the branch. For id 0, a
 * successful result URI becomes the image URL in a map of message fields, which is serialized to
 * JSON and sent through the worker's notifier, followed by an upload_completed broadcast and
 * onUploadFinished. For any other id, the worker's thumbnail stream is closed and the successful
 * URL is passed to uploadVideo. Unsuccessful tasks do nothing here.
 */
package app.work.callbacks;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FieldValue;
import com.alravio.withu.model.Content;
import com.alravio.withu.workers.UploadWorker;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import app.emoticon.JsonUtils;
import app.notify.PartnerNotifier;
import kotlin.text.StringsKt;

public final class UploadCompleteListener implements OnCompleteListener {
   public final Content content;
   public final int id;
   public final UploadWorker worker;

   public UploadCompleteListener(UploadWorker worker, Content content, int id) {
      this.id = id;
      this.worker = worker;
      this.content = content;
   }

   @Override
   public final void onComplete(Task task) {
      switch(this.id) {
      case 0:
         if (task.isSuccessful()) {
            String url = ((Uri) task.getResult()).toString();
            HashMap<String, Object> map = new HashMap<>();
            // The image key depends on which of the two users uploads
            if (this.worker.userPosition == 1) {
               map.put("uo_image", url);
            } else {
               map.put("ut_image", url);
            }
            map.put("time", FieldValue.serverTimestamp());
            // A destroy time of zero seconds means no delete_time field is written at all.
            if (this.content.getDestroySeconds() != 0L) {
               map.put("delete_time", this.content.getDestroySeconds());
            }
            if (this.content.getRedirectKey() != null && !TextUtils.isEmpty(this.content.getRedirectKey())) {
               map.put("redirect_key", this.content.getRedirectKey());
            }
            map.put("status", "sent");
            // sContent is left out when it is null or empty; the case-insensitive comparison with
            // an empty string matches only the empty string.
            if (this.content.getSub_content() != null && !StringsKt.equals(this.content.getSub_content(), "", true)) {
               map.put("sContent", this.content.getSub_content());
            }
            // A failure while building the JSON or notifying is only printed, and onUploadFinished
            // below still runs.
            try {
               map.put("key", this.content.getKey());
               PartnerNotifier notifier = this.worker.dataSender;
               if (notifier != null) {
                  notifier.sendPartnerNotification(JsonUtils.toJson(map));
               }
               this.worker.broadcastProgress("upload_completed", -1);
            } catch (Exception e) {
               e.printStackTrace();
            }
            this.worker.onUploadFinished();
         }
         break;
      default:
         if (task.isSuccessful()) {
            try {
               // The thumbnail stream is closed before the video upload starts; an error on close
               // is printed and the upload goes ahead anyway.
               InputStream stream = this.worker.thumbnailStream;
               if (stream != null) {
                  stream.close();
               }
            } catch (IOException e) {
               e.printStackTrace();
            }
            String url = ((Uri) task.getResult()).toString();
            this.worker.uploadVideo(this.content, url);
         }
      }

   }
}
