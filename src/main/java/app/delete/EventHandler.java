/*
 * Turns a Firestore event document into an Event, reschedules its alert, and stores or removes it
 * according to the change type. handleSnapshot fills missing numbers with 0 and prefers an already
 * stored Alert's data when scheduling. It then saves on the initial load or, for later changes,
 * updates the DataStore and posts an EventIntent on EventBus. The result and intent fields are
 * reset on each call, so one handler holds only the last call's state.
 */
package app.delete;

import android.content.Intent;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.alravio.withu.model.Alert;
import com.alravio.withu.model.Event;
import com.alravio.withu.model.EventIntent;

import java.util.Calendar;

import app.store.DataStore;
import org.greenrobot.eventbus.EventBus;

public class EventHandler {

  public DataStore store = DataStore.getInstance();
  public boolean result = false;
  public Intent intent = new Intent();

  public EventHandler() {
  }

  public boolean handleSnapshot(DocumentSnapshot docSnap, int docType, boolean isInitial) {

    Event event = new Event();
    result = false;
    // Snapshots without a "time" date are skipped and return false.
    if (docSnap != null && docSnap.exists() && docSnap.getDate("time") != null) {

      String uid = docSnap.getString("uid");
      String title = docSnap.getString("e_title");
      String content = docSnap.getString("sContent");
      String key = (docSnap.getId());
      // A missing eType or eDate becomes 0 rather than failing on unboxing.
      long eType = (docSnap.getLong("eType") != null ? docSnap.getLong("eType") : 0);
      long eDay = (docSnap.getLong("eDate") != null ? docSnap.getLong("eDate") : 0);
      Timestamp time = docSnap.getTimestamp("time");
      // time is non-null here because the same field passed the getDate check, so created_at is
      // its epoch milliseconds.
      long created_at = time.toDate().getTime();

      event = new Event(uid, title, content, key, eType, eDay, created_at);

      // Also assigns AlertScheduler's static store before scheduling.
      Alert alert = (AlertScheduler.store = DataStore.getInstance()).getAlertByKey(event.getKey());
      if (alert != null) {
        AlertScheduler.scheduleAlert(alert.getNidKey(), alert.getTitle(), alert.getContent(),
            alert.getTime());
      } else {
        // Without a stored alert, the event's content, sub-content and eDate serve as the alert's
        // title, content and time.
        AlertScheduler.scheduleAlert(event.getKey(), event.getContent(), event.getSubContent(),
            event.geteDate());
      }

      // On the initial load nothing is posted and docType is ignored.
      if (isInitial) {
        // initial load
        result = store.saveEvent(event, true);
      } else {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 2);
        // Each delivery gets its own intent: the bus hands it over later, after further calls.
        intent = new Intent();
        intent.setAction("com.example.withu.message.event");
        // 103: updated, 102: created, 101: deleted
        if (docType == 103) {
          result = store.saveEvent(event, false);
          intent.putExtra("event_type", "event_update");
          intent.putExtra("incoming_event", event);
          EventBus.getDefault().post(new EventIntent(intent));
        } else if (docType == 102) {
          result = store.saveEvent(event, true);
          intent.putExtra("event_type", "event_create");
          intent.putExtra("incoming_event", event);
          EventBus.getDefault().post(new EventIntent(intent));
        } else if (docType == 101) {
          // A delete always returns true; any other docType leaves result false and posts nothing.
          store.deleteEvent(event.getKey());
          result = true;
          intent.putExtra("event_type", "event_delete");
          intent.putExtra("delete_event", event.getKey());
          EventBus.getDefault().post(new EventIntent(intent));
        }
      }
    }
    return result;
  }
}
