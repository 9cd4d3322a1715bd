/*
 * Turns a presence document's last_changed time and state into the chat header's status text. When
 * both fields are present, a last-seen string is built into activity.draftText, worded for today,
 * yesterday or an older weekday. Activity older than 15 minutes shows that string. Otherwise the
 * state field picks between active now and last seen. defaultType becomes 1 for active and 2 for
 * last seen, and TypingListener reads it.
 */
package app.ui.listeners;

import android.content.Context;
import android.text.format.DateUtils;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.alravio.withu.R;
import com.alravio.withu.ui.activities.ChatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import javax.annotation.Nullable;

import dates.DateUtils2;
import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class LastSeenListener implements EventListener {
    public final ChatActivity activity;

    public LastSeenListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(@Nullable Object rawSnapshot,
                        @Nullable FirebaseFirestoreException error) {
        DocumentSnapshot snapshot = (DocumentSnapshot) rawSnapshot;
        // Errors, missing documents and documents lacking either field leave the status untouched.
        if (error == null && snapshot != null) {
            if (snapshot.exists()
                    && snapshot.getDate("last_changed") != null
                    && snapshot.getString("state") != null) {
                Date date = snapshot.getDate("last_changed");
                Objects.requireNonNull(date);
                long lastActiveMillis = date.getTime();
                Context context = activity.hostActivity;
                // Locale.ENGLISH keeps AM/PM and day names in English whatever the device
                // language; hh is a 12-hour clock.
                SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                SimpleDateFormat dayFormat = new SimpleDateFormat("E, hh:mm a", Locale.ENGLISH);
                Date lastSeenDate = new Date(lastActiveMillis);

                boolean today = DateUtils.isToday(lastActiveMillis);
                if (today) {
                    activity.draftText = context.getString(R.string.last_seen_today)
                            + " " + timeFormat.format(lastSeenDate.getTime());
                } else if (DateUtils2.isYesterday(lastActiveMillis)) {
                    activity.draftText = context.getString(R.string.last_seen_yesterday)
                            + " " + timeFormat.format(lastSeenDate.getTime());
                } else {
                    // Anything older than yesterday uses the weekday form, such as Tue, 03:15 PM,
                    // which shows the day of the week but not the date.
                    activity.draftText = context.getString(R.string.last_seen)
                            + " " + dayFormat.format(lastSeenDate.getTime());
                }

                DateTime now = new DateTime(System.currentTimeMillis());
                DateTime last = new DateTime(lastActiveMillis);
                // Example: last_changed 20 minutes ago gives 20, which exceeds 15, so last seen
                // shows even if state still says online.
                long diffMinutes = Minutes.minutesBetween(last, now).getMinutes();
                if (diffMinutes > 15) {
                    activity.userStatusView.setText(activity.draftText);
                    activity.defaultType = 2;
                } else {
                    String state = snapshot.getString("state");
                    Objects.requireNonNull(state);
                    if (state.equalsIgnoreCase("online")) {
                        activity.defaultType = 1;
                        activity.userStatusView.setText(activity.getString(R.string.active_now));
                    } else {
                        // A state that is neither online nor offline changes neither the text nor
                        // defaultType.
                        state = snapshot.getString("state");
                        Objects.requireNonNull(state);
                        if (state.equalsIgnoreCase("offline")) {
                            activity.userStatusView.setText(activity.draftText);
                            activity.defaultType = 2;
                        }
                    }
                }
            }
        }
    }
}
