/*
 * Tracks and tears down the pairing with a partner through values kept in AppPrefs. isConnected
 * treats the pairing as live only when every pairing pref is set. When a partner email is stored
 * but the position is still -1, it queues a unique ConnectionWorker job to confirm the pairing and
 * returns false meanwhile. isNotPartner builds on that check. disconnectPartner clears the same
 * prefs and stops ConnectionService, so a later isConnected returns false without queuing work.
 */
package app.emoticon;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.work.Data;

import com.google.firebase.auth.FirebaseAuth;
import com.alravio.withu.R;
import com.alravio.withu.application.WITHU;
import com.alravio.withu.model.Alert;
import com.alravio.withu.model.Content;
import com.alravio.withu.model.Event;
import com.alravio.withu.model.Note;
import com.alravio.withu.model.User;
import com.alravio.withu.model.UserEntityInfo;
import com.alravio.withu.workers.ConnectionWorker;

import app.adapters.MediaHelpers;
import app.services.ConnectionService;
import app.store.DataStore;
import app.ui.AppPrefs;
import f9.a_2;
import io.objectbox.Cursor;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.HashMap;
import java.util.Map;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;
import androidx.work.WorkManager;

public class CoupleHelper {
    public static boolean isNotPartner(String email1, String email2) {
        String pref_email1 = AppPrefs.getStringPrefOrNull("mineEmail");
        String pref_email2 = AppPrefs.getStringPrefOrNull("partnerEmail");
        return !(
                isConnected() &&
                        //Unknown users cannot be valid connections
                        pref_email1 != null && email1.equalsIgnoreCase(pref_email1) &&
                        pref_email2 != null && email2.equalsIgnoreCase(pref_email2)
        );
    }

    /**
     * Does nothing when no partner email is stored, so calling it twice is harmless.
     */
    public static void disconnectPartner(Context context, boolean withToast) {
        String partnerEmail = AppPrefs.getStringPrefOrNull("partnerEmail");
        if (partnerEmail != null) {
            // -1 is the position value isConnected treats as not yet assigned.
            AppPrefs.putIntPref("myPosition", -1);
            AppPrefs.putBooleanPref("connection", false);
            // Nulling the room key, partner id and partner email fails isConnected's first test.
            // The null email also fails the isValidString test that gates the worker, so no
            // confirmation job is queued after a disconnect.
            AppPrefs.putStringPref("coupleRoomKey", null);
            AppPrefs.putStringPref("partner_USER_ID", null);
            AppPrefs.putStringPref("partnerEmail", null);
            //Connection attempt reset
            AppPrefs.putBooleanPref("requestSent", false);
            AppPrefs.putBooleanPref("requestAccepted", false);
            AppPrefs.putBooleanPref("fetch_server_event_complete", false);
            AppPrefs.putBooleanPref("fetch_server_note_complete", false);

            // Remove the partner's user record
            QueryBuilder builder = DataStore.getInstance().boxStore.j(User.class).e();
            // The stored partner email, read before the prefs were cleared, is the value matched
            // against the user email property.
            builder.t(UserEntityInfo.email, partnerEmail);
            Query query = builder.c();
            if (query.f != null) {
                throw new UnsupportedOperationException("Does not work with a filter. Only find() and forEach() support filters.");
            }
            a_2 userBox = query.b;
            Cursor cursor = userBox.c();
            Long removedCount;
            try {
                long cursorHandle = cursor.c;
                removedCount = query.nativeRemove(query.n, cursorHandle);
                userBox.a(cursor);
            } finally {
                // Runs whether or not the removal call throws.
                userBox.g(cursor);
            }
            removedCount.longValue();

            a_2 contentBox = DataStore.boxStore.j(Content.class);
            a_2 eventBox = DataStore.boxStore.j(Event.class);
            a_2 noteBox = DataStore.boxStore.j(Note.class);
            a_2 alertBox = DataStore.boxStore.j(Alert.class);
            eventBox.i();
            noteBox.i();
            contentBox.i();
            alertBox.i();

            // The service is stopped only after the prefs and stored data have been dealt with.
            context.stopService(new Intent(context, ConnectionService.class));
            // Callers pass false to disconnect silently, with no toast.
            if (withToast) {
                MediaHelpers.showResourceToast(context, R.string.disconnect_success, context, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Succeeds only when all seven pairing prefs are set: both request flags, the connection flag,
     * the room key, the partner id, a position other than -1 and the partner email.
     */
    public static boolean isConnected() {
        if (AppPrefs.getBooleanPref("requestSent") && AppPrefs.getBooleanPref("requestAccepted") &&
                (AppPrefs.getBooleanPref("connection")) &&
                (AppPrefs.getStringPrefOrNull("coupleRoomKey") != null) &&
                (AppPrefs.getStringPrefOrNull("partner_USER_ID") != null) &&
                (AppPrefs.getIntPref("myPosition") != -1) &&
                (AppPrefs.getStringPrefOrNull("partnerEmail") != null)) {
            return true;
        }
        //Check if Network Call required to confirm connection
        String partnerEmail = AppPrefs.getStringPrefOrNull("partnerEmail");
        // A partner email without a position means the pairing is half-finished, so confirmation
        // is handed to ConnectionWorker with the email and action as input data. This call still
        // returns false.
        if (AppPrefs.getIntPref("myPosition") == -1 && MediaFiles.isValidString(partnerEmail)) {
            Map<String, Object> input = new HashMap<>();
            input.put("connection", true);
            input.put("email", partnerEmail);
            input.put("action", "confirm_connection_action");
            OneTimeWorkRequest.Builder workBuilder = new OneTimeWorkRequest.Builder(ConnectionWorker.class);
            workBuilder.addTag("connectionWorker");
            Data inputData = new Data(input);
            Data.toByteArrayInternal(inputData);
            workBuilder.setInputData(inputData);
            OneTimeWorkRequest connectionWorker = workBuilder.build();
            // Unique work named "connectionWorker" with REPLACE means repeated calls swap out a
            // pending job instead of stacking several.
            WorkManager.getInstance(WITHU.getInstance()).beginUniqueWork("connectionWorker",
                    ExistingWorkPolicy.REPLACE, connectionWorker).enqueue();
        }
        return false;
    }

    public static boolean hasFirebaseUser() {
        // Needs a signed-in Firebase user whose uid and email both pass MediaFiles.isValidString.
        return (FirebaseAuth.getInstance().getCurrentUser() != null && MediaFiles.isValidString(FirebaseAuth.getInstance().getCurrentUser().getUid())) &&
                MediaFiles.isValidString(FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

}
