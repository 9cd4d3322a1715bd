/*
 * Covers the basic chat path end to end on Robolectric and holds the helpers the other chat tests
 * import. startDevice prepares WorkManager, the DataStore and a local push relay. connect signs in
 * one partner and writes the couple's prefs and partner record, and waitForStatus polls the store
 * while idling the main looper. Messages leave through the Uploader service, which the tests run
 * by hand. They arrive through the relay, whose kept payloads per token are the tests' view of
 * what the partner received.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import androidx.work.WorkManager;

import com.alravio.withu.R;
import com.alravio.withu.model.Content;
import com.alravio.withu.model.User;
import com.alravio.withu.services.Uploader;
import com.alravio.withu.ui.activities.ChatActivity;
import com.alravio.withu.ui.activities.UploadMediaActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FcmRelay;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.store.DataStore;
import app.ui.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Both sides of the couple; connect picks which one this device plays.
     */
    private static final String ANA = "ana@example.com", BEN = "ben@example.com";
    /**
     * Address of the local relay, used to post a push as another device would.
     */
    private String relayUrl;

    @Before
    public void setUp() throws Exception {
        relayUrl = startDevice();
    }

    /** This test's device: its WorkManager, the push relay (its URL returned) and its store. */
    static String startDevice() throws java.io.IOException {
        SignedInCouple.startWorkManager();
        new DataStore(); // the store singleton outlives the last test's application: point it at this one's
        return FcmRelay.start();
    }

    @After
    public void tearDown() {
        FcmRelay.stop();
    }

    /** Signs in as me and stores the couple as the connection screens leave it. */
    static void connect(String me, int myPosition, String partner, String partnerToken) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(me, "secret123");
        // Runs the sign-in's queued main-thread work so it has settled before the prefs are
        // written.
        shadowOf(Looper.getMainLooper()).idle();
        AppPrefs.putStringPref("mineEmail", me);
        AppPrefs.putStringPref("partnerEmail", partner);
        AppPrefs.putIntPref("myPosition", myPosition);
        AppPrefs.putStringPref("coupleRoomKey", "room-1");
        AppPrefs.putStringPref("partner_USER_ID", "uid-" + partner);
        AppPrefs.putBooleanPref("requestSent", true);
        AppPrefs.putBooleanPref("requestAccepted", true);
        AppPrefs.putBooleanPref("connection", true);
        User partnerUser = new User();
        partnerUser.setEmail(partner);
        partnerUser.setUid("uid-" + partner);
        partnerUser.setFcmToken(partnerToken);
        DataStore.getInstance().saveUser(partnerUser);
    }

    /**
     * Polls up to 100 times, idling the main looper and then reading the store, with a 50 ms sleep
     * after each miss: about five seconds at most. It returns the last read, which may be null or
     * carry another status, so callers assert on the result to catch a timeout.
     */
    static Content waitForStatus(String key, String status) throws InterruptedException {
        Content stored = null;
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            stored = DataStore.getInstance().getContentByKey(key);
            if (stored != null && status.equals(stored.getStatus())) break;
            Thread.sleep(50);
        }
        return stored;
    }

    /**
     * Typed text is trimmed, the field is cleared and the message is stored pending. Running the
     * started Uploader relays it once, with its key and the partner email, and the relay's reply
     * marks it delivered.
     */
    @Test
    public void typedMessageIsStoredAndRelayedToThePartner() throws Exception {
        connect(ANA, 1, BEN, "ben-device");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        EditText input = chat.findViewById(R.id.et_message);
        input.setText("  See you at eight  ");
        chat.findViewById(R.id.btn_send).performClick();

        assertEquals("", input.getText().toString());
        Content shown = chat.messages.get(chat.messages.size() - 1);
        assertEquals("See you at eight", shown.getContent());
        assertEquals("pending", DataStore.getInstance().getContentByKey(shown.getKey()).getStatus());

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Uploader.class.getName(), started.getComponent().getClassName());
        // Robolectric records started services but does not run them, so the Uploader is created
        // and started here by hand.
        Robolectric.buildService(Uploader.class, started).create().startCommand(0, 1);

        // The relay's success reply turns the message into a delivered one.
        assertEquals("delivered", waitForStatus(shown.getKey(), "delivered").getStatus());
        List<Map<String, String>> kept = FcmRelay.kept("ben-device");
        assertEquals(1, kept.size());
        assertEquals("See you at eight", kept.get(0).get("uo_text"));
        assertEquals(shown.getKey(), kept.get(0).get("key"));
        assertEquals(BEN, kept.get(0).get("current_partner_email"));
    }

    /**
     * Posts a push straight to the relay as Ana's device would, addressed to this device's token.
     * The message must be stored as sent, from Ana, with type 4, and appear as the last row of
     * Ben's open chat.
     */
    @Test
    public void relayedMessageIsStoredAndShownInThePartnersOpenChat() throws Exception {
        connect(BEN, 2, ANA, "ana-device");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        String myToken = FirebaseMessaging.getInstance().getToken().getResult();
        JSONObject data = new JSONObject().put("uo_text", "See you at eight").put("key", "msg-1")
                .put("status", "sent").put("time", "{}").put("current_partner_email", BEN);
        // Uses the shape of a legacy FCM send: a key authorization header and a JSON body with to
        // and data. A 200 reply means the relay took it.
        HttpURLConnection post = (HttpURLConnection) new URL(relayUrl).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Authorization", "key=test");
        try (OutputStream out = post.getOutputStream()) {
            out.write(new JSONObject().put("to", myToken).put("data", data).toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());

        Content received = waitForStatus("msg-1", "sent");
        assertNotNull(received);
        assertEquals(ANA, received.getUserEmail());
        assertEquals(4, received.getCType());
        assertEquals("See you at eight", received.getContent());
        // One more idle lets the chat's list catch up with the stored message before its last row
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("msg-1", chat.messages.get(chat.messages.size() - 1).getKey());
        // The chat is on screen, so no notification is posted for it.
        assertEquals(0, shadowOf((NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    /**
     * A photo shared into the chat goes through the preview screen and is saved as a type 1
     * message. After the upload, the relay carries a uo_image URL pointing at the stored copy.
     */
    @Test
    public void sharedPhotoIsUploadedAndItsUrlRelayed() throws Exception {
        connect(ANA, 1, BEN, "ben-phone");
        // A phone's shared storage is mounted; Robolectric starts with it removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Opening the chat with EXTRA_STREAM acts as a share into the app; the chat answers by
        // starting the preview for a result.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Collections.singletonList(Uri.fromFile(photo))));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        Intent preview = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(UploadMediaActivity.class.getName(), preview.getComponent().getClassName());
        UploadMediaActivity upload = Robolectric.buildActivity(UploadMediaActivity.class, preview).setup().get();
        upload.findViewById(R.id.send_btn).performClick();
        shadowOf(chat).receiveResult(preview, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());

        Content shown = chat.messages.get(chat.messages.size() - 1);
        assertEquals(1, shown.getCType());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(Uploader.class, started).create().startCommand(0, 1);

        assertEquals("delivered", waitForStatus(shown.getKey(), "delivered").getStatus());
        Map<String, String> sent = null;
        // Scans every payload kept for the token and keeps the one with this message's key, so no
        // other payload can be mistaken for it.
        for (Map<String, String> kept : FcmRelay.kept("ben-phone")) {
            if (shown.getKey().equals(kept.get("key"))) sent = kept;
        }
        assertNotNull(sent);
        // The URL's path resolves to a local file here, so its location and non-zero size can be
        // checked directly.
        File uploaded = new File(Uri.parse(sent.get("uo_image")).getPath());
        // The partner gets the Storage download URL of the upload, kept under the sender's images.
        assertTrue(uploaded.getPath(), uploaded.getPath().contains("/users/") && uploaded.getPath().contains("/images/IMG_" + shown.getKey()));
        assertTrue(uploaded.length() > 0);
    }
}
