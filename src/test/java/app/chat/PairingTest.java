/*
 * Drives pairing between two accounts in one process. One account searches the other's address and
 * likes the card, which writes a couples request and pushes a message to the other's token. The
 * other opens that request, likes back and confirms, and both end up connected. useDeviceOf
 * carries each account's preferences and sign-in across the switch, and signUp builds an account
 * as sign-up leaves it. settle waits for WorkManager, so background work has finished before
 * preferences are saved or asserted. setUp starts WorkManager, the event bus and FcmRelay before
 * any activity is built, and tearDown stops the relay.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import com.alravio.withu.model.User;
import com.alravio.withu.ui.activities.MainActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.messaging.FcmRelay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.emoticon.CoupleHelper;
import app.store.DataStore;
import app.ui.AppPrefs;

/**
 * Two accounts pair up. Both run in this one process, so each has its own "device": the app's
 * preferences and the install's push token are swapped when the test changes hands.
 */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {

    /**
     * Every file listed here is saved and restored whole on each switch; a preference kept in any
     * other file is shared by both accounts.
     */
    private static final String[] DEVICE_FILES = {"WithU_SharedPrefs", "firebase_messaging_stub"};
    /**
     * Saved devices keyed by account email, then by file name, then holding each file's entries as
     * getAll returned them.
     */
    private final Map<String, Map<String, Map<String, ?>>> devices = new HashMap<>();
    /**
     * Uids by email, filled by signUp. An email found here is one whose account exists and can be
     * signed back into.
     */
    private final Map<String, String> uids = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        SignedInCouple.startWorkManager();
        SignedInCouple.startEventBus();
        FcmRelay.start();
    }

    @After
    public void tearDown() {
        FcmRelay.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts the current user's device away and takes up the one of email (a new one the first time). */
    @SuppressWarnings("unchecked")
    private void useDeviceOf(String email) throws Exception {
        // Waits for pending workers first, so what they write to the outgoing account's
        // preferences goes into its saved device and not into the next account's.
        settle();
        Context app = RuntimeEnvironment.getApplication();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (auth.getCurrentUser() != null) {
            Map<String, Map<String, ?>> saved = new HashMap<>();
            // Copies each getAll map, so clearing the files below leaves the saved snapshot
            // intact.
            for (String file : DEVICE_FILES) saved.put(file, new HashMap<>(app.getSharedPreferences(file, 0).getAll()));
            devices.put(auth.getCurrentUser().getEmail(), saved);
            auth.signOut();
        }
        // An email not seen before gets an empty device, which clears both files as on a new
        // install.
        Map<String, Map<String, ?>> device = devices.getOrDefault(email, new HashMap<>());
        for (String file : DEVICE_FILES) {
            SharedPreferences.Editor editor = app.getSharedPreferences(file, 0).edit().clear();
            for (Map.Entry<String, ?> e : device.getOrDefault(file, new HashMap<>()).entrySet()) {
                Object v = e.getValue();
                // Restores each value with the setter of its type. Any value that is not a
                // Boolean, Integer or Long is cast to String.
                if (v instanceof Boolean) editor.putBoolean(e.getKey(), (Boolean) v);
                else if (v instanceof Integer) editor.putInt(e.getKey(), (Integer) v);
                else if (v instanceof Long) editor.putLong(e.getKey(), (Long) v);
                else editor.putString(e.getKey(), (String) v);
            }
            // commit writes synchronously, so activities built next read the restored values.
            editor.commit();
        }
        // All accounts share one password. An email without a uid stays signed out, so signUp can
        // create its account.
        if (uids.containsKey(email)) auth.signInWithEmailAndPassword(email, "secret12");
        idle();
    }

    /** An account as sign-up leaves it: the users document and the local profile. */
    private void signUp(String email, String name) throws Exception {
        useDeviceOf(email);
        // Creating the account also signs it in, so after the idle getCurrentUser holds the new
        // uid.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret12");
        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        uids.put(email, uid);
        Map<String, Object> doc = new HashMap<>();
        doc.put("name", name);
        doc.put("email", email);
        doc.put("gender", "Female");
        doc.put("availability", "available");
        FirebaseFirestore.getInstance().collection("users").document(uid).set(doc);
        idle();
        // Builds the local profile from the stored document, then sets the two preferences sign-up
        // leaves behind.
        new User(read("users", uid));
        AppPrefs.putStringPref("mineEmail", email);
        AppPrefs.putBooleanPref("email_check_shown", true);
    }

    private static DocumentSnapshot read(String collection, String id) {
        com.google.android.gms.tasks.Task<DocumentSnapshot> task =
                FirebaseFirestore.getInstance().collection(collection).document(id).get();
        idle();
        return task.getResult();
    }

    /** Runs the main looper until WorkManager has no work waiting or running (workers run on its thread). */
    private static void settle() throws Exception {
        // Matches only work that is still enqueued or running; succeeded, failed and cancelled
        // work no longer counts.
        WorkQuery pending = WorkQuery.fromStates(Arrays.asList(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING));
        // Runs at most 200 rounds, each advancing the main looper by 100 ms of Robolectric clock
        // and sleeping 25 ms of real time so the worker thread can progress. That bounds the real
        // sleep near 5 s, and the loop leaves early once nothing is pending.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // get blocks until WorkManager answers the query.
            if (WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfos(pending).get().isEmpty()) break;
            Thread.sleep(25);
        }
        // A last idle delivers the callbacks the final workers posted to the main looper.
        idle();
    }

    private static ConnectionFragment openConnection(Intent intent) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        // The pairing screen is expected under the "Connection" tag, whether or not the intent
        // names it.
        return (ConnectionFragment) main.getSupportFragmentManager().findFragmentByTag("Connection");
    }

    /** Ana searches and likes the card of the account with that address. */
    private static ConnectionFragment likeCardOf(String email) throws Exception {
        ConnectionFragment fragment = openConnection(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        MainActivity main = (MainActivity) fragment.getActivity();
        // Opens the search box, types the address and fires the IME search action, as the keyboard
        // would.
        main.searchButton.performClick();
        main.searchView.getSearchEditText().setText(email);
        main.searchView.getSearchEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // The card found must carry the address trimmed and lower-cased, so an entry with spaces
        // and capitals still finds the stored lower-case account.
        assertEquals(email.trim().toLowerCase(), fragment.users.get(0).getEmail());
        fragment.likeButton.performClick();
        // settle lets any background work the like starts finish before the test reads Firestore.
        settle();
        return fragment;
    }

    /**
     * Requests are looked up by the receiver's address in "user_two_email"; the sender is stored
     * as user one.
     */
    private static QuerySnapshot requestsTo(String email) {
        com.google.android.gms.tasks.Task<QuerySnapshot> sent = FirebaseFirestore.getInstance().collection("couples")
                .whereEqualTo("user_two_email", email).get();
        idle();
        return sent.getResult();
    }

    @Test
    public void noRequestGoesToSomeoneAlreadyConnected() throws Exception {
        signUp("ben@example.com", "Ben Stone");
        // Marks the first account as connected directly in Firestore, before the second account
        // signs up and searches for it.
        FirebaseFirestore.getInstance().collection("users").document(uids.get("ben@example.com")).update("availability", "connected");
        signUp("ana@example.com", "Ana Lee");

        ConnectionFragment ana = likeCardOf("ben@example.com");

        assertTrue(requestsTo("ben@example.com").isEmpty());
        assertEquals(6, ana.emptyState);
        // The expected message joins the account's name and the not_open_for_connection string
        // with one space.
        assertEquals("Ben Stone " + ana.getString(com.alravio.withu.R.string.not_open_for_connection), ana.emptyMessage.getText().toString());
        // No request being sent also leaves the requestSent preference false.
        assertFalse(AppPrefs.getBooleanPref("requestSent"));
    }

    @Test
    public void aRequestSentByOneAndAcceptedByTheOtherConnectsBoth() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        signUp("ben@example.com", "Ben Stone");
        openConnection(new Intent(app, MainActivity.class));     // Ben's install registers its token
        // Reads the token from the DataStore's user record; pushes to that install are looked up
        // by it below.
        String benToken = DataStore.getInstance().getUserByEmail("ben@example.com").getFcmToken();
        signUp("ana@example.com", "Ana Lee");

        // Ana searches Ben's address and likes his card: a request goes out.
        ConnectionFragment ana = likeCardOf(" Ben@Example.com ");
        QuerySnapshot requests = requestsTo("ben@example.com");
        assertEquals(1, requests.size());
        DocumentSnapshot request = requests.getDocuments().get(0);
        assertEquals("ana@example.com", request.getString("user_one_email"));
        assertEquals(uids.get("ana@example.com"), request.getString("user_one_uid"));
        // A new request is written with "connection" false, and the sender is not yet connected
        // locally.
        assertEquals(Boolean.FALSE, request.getBoolean("connection"));
        assertEquals(5, ana.emptyState);
        assertFalse(CoupleHelper.isConnected());
        // Ben's device is told through FCM.
        List<Map<String, String>> pushed = FcmRelay.kept(benToken);
        // Polls FcmRelay up to 100 times, 50 ms apart (about 5 s in all), since the push may
        // arrive after the settle above.
        for (int i = 0; i < 100 && pushed.isEmpty(); i++) {
            Thread.sleep(50);
            pushed = FcmRelay.kept(benToken);
        }
        assertEquals("ana@example.com", pushed.get(0).get("email"));

        // Ben opens the request from that notification, likes Ana's card and confirms.
        useDeviceOf("ben@example.com");
        // The extras carry the requester's uid and address, and the fragment is expected to show
        // that account's card first.
        ConnectionFragment ben = openConnection(new Intent(app, MainActivity.class).putExtra("key", "Connection")
                .putExtra("uid", uids.get("ana@example.com")).putExtra("email", "ana@example.com"));
        assertEquals("ana@example.com", ben.users.get(0).getEmail());
        ben.likeButton.performClick();
        idle();
        // Liking the card of an account that sent a request is expected to open the confirm
        // dialog.
        assertTrue(ben.confirmDialog.isShowing());
        ben.confirmDialog.connectButton.performClick();
        settle();

        DocumentSnapshot couple = read("couples", request.getId());
        assertEquals(Boolean.TRUE, couple.getBoolean("connection"));
        assertEquals(uids.get("ana@example.com"), couple.getString("user_one_uid"));
        // The request document becomes the couple: the sender stays user one, the receiver becomes
        // user two, and the document's id becomes the room key.
        assertEquals(uids.get("ben@example.com"), couple.getString("user_two_uid"));
        assertEquals("connected", read("users", uids.get("ben@example.com")).getString("availability"));
        assertTrue(CoupleHelper.isConnected());
        assertEquals(request.getId(), AppPrefs.getStringPrefOrNull("coupleRoomKey"));
        // The accepting account is expected to hold position 2 and to be sent on to the screen
        // keyed "Home".
        assertEquals(2, AppPrefs.getIntPref("myPosition"));
        Intent home = shadowOf(ben.requireActivity()).getNextStartedActivity();
        assertEquals("Home", home.getStringExtra("key"));

        // Ana opens the app again: her waiting request is confirmed in the background.
        useDeviceOf("ana@example.com");
        // No extra is passed; opening the main screen is expected to finish the requester's side,
        // setting the room key, partner uid, position 1 and availability.
        openConnection(new Intent(app, MainActivity.class));
        assertTrue(CoupleHelper.isConnected());
        assertEquals(request.getId(), AppPrefs.getStringPrefOrNull("coupleRoomKey"));
        assertEquals(uids.get("ben@example.com"), AppPrefs.getStringPrefOrNull("partner_USER_ID"));
        assertEquals(1, AppPrefs.getIntPref("myPosition"));
        assertEquals("connected", read("users", uids.get("ana@example.com")).getString("availability"));
    }
}
