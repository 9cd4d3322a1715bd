/*
 * Schedules a one-shot WorkManager job that runs AlertWorker at an alert's time, and records the
 * alert in the ObjectBox store. scheduleAlert cancels any work tagged for the key and maps the
 * alert time onto the current year. Only if that moment is still ahead does it compute the delay,
 * enqueue unique work named after the key with REPLACE, and upsert the Alert by its key.
 */
package app.delete;

import androidx.work.Data;

import com.alravio.withu.application.WITHU;
import com.alravio.withu.model.Alert;
import com.alravio.withu.model.AlertEntityInfo;
import com.alravio.withu.workers.AlertWorker;

import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.emoticon.MediaFiles;
import app.store.DataStore;
import org.joda.time.DateTime;
import org.joda.time.Seconds;
import storage.EntityBox;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.CancelWorkRunnable;

public class AlertScheduler {

  public static DataStore store;

  public static void scheduleAlert(String key, String title, String content, long time) {

    // The cancel runs asynchronously on WorkManager's task executor; the unique REPLACE enqueue
    // below also replaces pending work of the same name.
    if (MediaFiles.isValidString(key)) {
      // cancel the work already tagged for this key
      WorkManagerImpl workManager = WorkManagerImpl.getInstance(WITHU.getInstance());
      String tag = "alertWorker" + key;
      CancelWorkRunnable cancelRunnable = CancelWorkRunnable.forTag(tag, workManager);
      workManager.getWorkTaskExecutor().executeOnTaskThread(cancelRunnable);
    }
    Calendar currentTime = Calendar.getInstance();
    Calendar alertTime = Calendar.getInstance();
    // Example: an alert stored for 10 March of an earlier year becomes 10 March of this year with
    // the same time of day; if that has passed, nothing is scheduled or stored.
    alertTime.setTimeInMillis(time);

    // move the alert into the current year
    alertTime.set(Calendar.YEAR, currentTime.get(Calendar.YEAR));

    // only alerts still ahead in the current year are scheduled
    if (alertTime.after(currentTime)) {

      DateTime startInstant = new DateTime(System.currentTimeMillis());
      DateTime endInstant = new DateTime(alertTime.getTimeInMillis());

      Seconds period = Seconds.ZERO;
      period = Seconds.secondsBetween(startInstant, endInstant);
      // The delay is whole seconds turned into milliseconds, so a remainder under a second is
      // dropped: 90.7 s ahead gives 90000 ms.
      long delay = period.getSeconds() * 1000L;

      // Because of that truncation, a time less than one second ahead gives 0, and then nothing is
      // scheduled or stored.
      if (delay > 0) {
        Map<String, Object> s = new HashMap<>();
        // The worker receives the key under MESSAGE_NOTIFICATION_ID.
        s.put("MESSAGE_NOTIFICATION_ID", key);
        WorkRequest.Builder builder;
        // The tag "alertWorker" + key is the same string that the cancellation above targets and
        // that the unique-work name below uses.
        builder = new OneTimeWorkRequest.Builder(
            AlertWorker.class)
            .addTag("alertWorker" + key);
        Data data = new Data(s);
        Data.toByteArrayInternal(data);
        builder.setInputData(data);
        builder.setInitialDelay(TimeUnit.MILLISECONDS.toMillis(delay), TimeUnit.MILLISECONDS);
        // Rejects a delay whose end instant in epoch milliseconds would exceed Long.MAX_VALUE.
        if (Long.MAX_VALUE - System.currentTimeMillis() <= delay) {
          throw new IllegalArgumentException(
              "The given initial delay is too large and will cause an overflow!");
        }
        OneTimeWorkRequest build = (OneTimeWorkRequest) builder.build();

        // REPLACE cancels any pending work with the same unique name before enqueueing this
        // request.
        WorkManagerImpl.getInstance(WITHU.getInstance())
            .beginUniqueWork("alertWorker" + key, ExistingWorkPolicy.REPLACE, build)
            .enqueue();

        // store the alert, reusing the id of one already saved for this key
        Alert alert = new Alert(key, title, content, time);
        EntityBox box = DataStore.boxStore.boxFor(Alert.class);
        QueryBuilder queryBuilder = box.query();
        queryBuilder.equal(AlertEntityInfo.nidKey, alert.getNidKey());
        Query query = queryBuilder.build();
        Alert existing;
        try {
          existing = (Alert) query.findFirst();
        } finally {
          // Closing in finally releases the query even if findFirst throws.
          query.close();
        }
        if (existing != null) {
          alert.setId(existing.getId());
        } else {
          // An id of 0 makes ObjectBox assign a new id on put; a reused id makes put overwrite the
          // existing row.
          alert.setId(0L);
        }
        box.put(alert);
      }
    }
  }
}
