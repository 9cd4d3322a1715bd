/*
 * Turns the fetched Firestore document into an Event for the edit-event screen, then either fills
 * the form or leaves the screen. A null or nonexistent document shows an event-not-found toast and
 * goes back. Otherwise the progress dialog is closed, the built event is stored on activity.event,
 * and populateFields runs.
 */
package app.ui.listeners;

import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.alravio.withu.R;
import com.alravio.withu.model.Event;
import com.alravio.withu.ui.activities.EditEventActivity;

import java.util.Objects;

public class EditEventSuccessListener implements OnSuccessListener {

    public final EditEventActivity activity;

    public EditEventSuccessListener(EditEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object documentSnapshot) {
        DocumentSnapshot document = (DocumentSnapshot) documentSnapshot;

        if (document != null && document.exists()) {
            Objects.requireNonNull(activity.helper);
            Event event = new Event();
            // Fields are read only when the document has a "time" date. Without one, the event
            // stays in its empty no-argument form and is still stored and shown.
            if (document.exists() && document.getDate("time") != null) {
                String uid = document.getString("uid");
                String title = document.getString("e_title");
                String content = document.getString("sContent");
                String id = document.getId();
                long type;
                // Missing numeric fields default to 0. A document with no eType gives type 0, and
                // one with no eDate gives date 0.
                if (document.getLong("eType") != null) {
                    Long value = document.getLong("eType");
                    Objects.requireNonNull(value);
                    type = value;
                } else {
                    type = 0L;
                }
                long date;
                if (document.getLong("eDate") != null) {
                    Long value = document.getLong("eDate");
                    Objects.requireNonNull(value);
                    date = value;
                } else {
                    date = 0L;
                }
                // The Firestore Timestamp is converted to epoch milliseconds; for example, one
                // second past the epoch becomes 1000.
                Timestamp timestamp = document.getTimestamp("time");
                Objects.requireNonNull(timestamp);
                long time = timestamp.toDate().getTime();
                event = new Event(uid, title, content, id, type, date, time);
            }
            activity.event = event;
            // The progress dialog is dismissed only while the activity is alive.
            if (!activity.isFinishing()) {
                if (activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
            }
            if (activity.event != null) {
                activity.populateFields();
            } else {
                Toast.makeText(activity.activity, activity.getString(R.string.event_not_found), Toast.LENGTH_SHORT).show();
                activity.onBackPressed();
            }
        } else {
            Toast.makeText(activity.activity, activity.getString(R.string.event_not_found), Toast.LENGTH_SHORT).show();
            activity.onBackPressed();
        }
    }
}
