/*
 * Sends a JSON data message to the partner's device through an FCM HTTP request over OkHttp.
 * Callers enter through sendPartnerNotification, which needs a connected couple and stamps the
 * partner email into the message, or through send or sendNotification, which skip that. Each path
 * looks up the partner's token by email in DataStore and hands off to sendMessage, which builds
 * the payload and enqueues it with a SendCallback. A missing token, or a response that
 * ResultRunnable counts as a failure, increments the shared retryCount and calls retryForUsers,
 * which looks up the partner in Firestore and resends while retryCount is below 3.
 */
package app.notify;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.alravio.withu.model.User;

import app.emoticon.CoupleHelper;
import app.emoticon.FcmSender;
import app.emoticon.JsonUtils;
import app.emoticon.MediaFiles;
import app.store.DataStore;
import app.ui.AppPrefs;
import network.NetworkMonitor;

import java.util.Map;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PartnerNotifier {

    /**
     * Shared by every send on this instance and only incremented in the shown code, so the limit
     * of three in retryForUsers applies across all messages, not per message.
     */
    public int retryCount = 0;

    public OkHttpClient sender = new OkHttpClient();
    public DataStore repository = DataStore.getInstance();

    public void sendPartnerNotification(String message) {
        if (message == null) {
            return;
        }
        if (!CoupleHelper.isConnected()) {
            return;
        }

        String partnerEmail = AppPrefs.getStringPrefOrNull("partnerEmail");
        Map<String, Object> map = JsonUtils.toMap(message);
        // The partner email is added only when the key is absent, so a message that retryForUsers
        // resends keeps its original recipient; text that toMap cannot read as a map goes out
        // unchanged.
        if (map != null && map.get("current_partner_email") == null) {
            map.put("current_partner_email", partnerEmail);
            message = JsonUtils.toJson(map);
        }

        String _token = "";
        // The saved preference wins; the email inside the message is used only when the preference
        // is not a valid string.
        String _email = AppPrefs.getStringPrefOrNull("partnerEmail");
        if (!MediaFiles.isValidString(_email)) {
            Map<String, Object> _map = JsonUtils.toMap(message);
            if (_map != null && MediaFiles.isValidString((String) _map.get("current_partner_email"))) {
                _email = (String) _map.get("current_partner_email");
            }
        }
        // If no usable token comes back, sendMessage treats it as a failure and starts a retry
        // instead of sending.
        _token = repository.getPartnerFcmToken(_email);
        sendMessage(message, _token);
    }

    /**
     * Same token lookup as sendPartnerNotification but with no null, connection or email-stamping
     * steps.
     */
    public void sendNotification(String message) {
        String _token = "";
        String _email = AppPrefs.getStringPrefOrNull("partnerEmail");
        if (!MediaFiles.isValidString(_email)) {
            Map<String, Object> _map = JsonUtils.toMap(message);
            if (_map != null && MediaFiles.isValidString((String) _map.get("current_partner_email"))) {
                _email = (String) _map.get("current_partner_email");
            }
        }
        _token = repository.getPartnerFcmToken(_email);
        sendMessage(message, _token);
    }

    /**
     * Sends without the connection check, so a love request reaches a user who is not paired yet.
     */
    public void send(String message) {
        if (message == null) {
            return;
        }
        sendNotification(message);
    }

    public final void retryForUsers(final String message) {
        boolean online = NetworkMonitor.getInstance().isOnline();
        // When offline, the message is dropped without a retry being scheduled.
        if (!online) {
            return;
        }
        Map<String, Object> _map = JsonUtils.toMap(message);
        if (_map == null)
            return;

        // Only messages that carry current_partner_email can be retried; the Firestore lookup is
        // asynchronous and its callback does the resend.
        String _email = (String) _map.get("current_partner_email");
        if (MediaFiles.isValidString(_email)) {
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            Task<QuerySnapshot> task = db.collection("users").whereEqualTo("email", _email).get();
            task.addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(Task<QuerySnapshot> task) {
                    if (task.isSuccessful() && task.getResult() != null) {
                        // Each existing user document with that email triggers its own resend, so
                        // duplicate user records produce duplicate sends.
                        for (DocumentSnapshot document : task.getResult().getDocuments()) {
                            if (document == null || !document.exists()) {
                                continue;
                            }
                            User partnerUser = new User(document);
                            try {
                                // The count is raised before this check; after the third failed
                                // attempt retryCount is 3 and no more resends are made. The resend
                                // goes through sendPartnerNotification, so it also needs a
                                // connected couple.
                                if (retryCount < 3) {
                                    sendPartnerNotification(message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    public final void sendMessage(String message, String deviceToken) {
        if (message == null)
            return;

        // An invalid token counts as a failed attempt.
        if (!MediaFiles.isValidString(deviceToken)) {
            retryCount = retryCount + 1;
            retryForUsers(message);
            return;
        }

        try {
            JSONObject infoData = new JSONObject();
            infoData.put("priority", "high");

            JSONObject payload = new JSONObject();
            // The message must parse as a JSON object; otherwise the JSONException is caught and
            // printed, and nothing is sent or retried.
            JSONObject data = new JSONObject(message);
            payload.put("to", deviceToken);
            payload.put("data", data);
            // The payload has the form {"to": token, "data": message, "android": {"priority":
            // "high"}}.
            payload.put("android", infoData);

            FcmSender fcmSender = new FcmSender();
            Request request = fcmSender.buildRequest(payload.toString());
            // A null request from FcmSender ends the send silently, with no retry.
            if (request != null) {
                Call call = sender.newCall(request);
                // Runs asynchronously on an OkHttp thread; SendCallback keeps this notifier and
                // the original message so the result step can retry or confirm delivery.
                call.enqueue(new SendCallback(this, message));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
