package app.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.alravio.withu.R;
import com.alravio.withu.model.Content;
import com.alravio.withu.ui.activities.ChatActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FcmRelay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.store.DataStore;
import app.ui.AppPrefs;

/** The chat screen of a paired couple: its stored messages, restore, selection and wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    private static final String ANA = "ana@example.com", BEN = "ben@example.com";
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        androidx.work.impl.WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(Runnable::run)
                        .setDefaultProcessName(android.app.Application.getProcessName()).build());
        FcmRelay.start();
        // The store singleton outlives the test's application: point it at this one's store.
        new DataStore();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(ANA, "secret123");
        idle();
        AppPrefs.putStringPref("mineEmail", ANA);
        AppPrefs.putStringPref("partnerEmail", BEN);
        AppPrefs.putIntPref("myPosition", 1);
        AppPrefs.putStringPref("coupleRoomKey", "room-1");
        AppPrefs.putStringPref("partner_USER_ID", "uid-ben");
        AppPrefs.putBooleanPref("requestSent", true);
        AppPrefs.putBooleanPref("requestAccepted", true);
        AppPrefs.putBooleanPref("connection", true);
        AppPrefs.putStringPref("partnerFCMToken", "ben-phone");
    }

    @After
    public void tearDown() {
        FcmRelay.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ben's question and Ana's answer, stored in an earlier visit. */
    private void storeTwoMessages() {
        DataStore.getInstance().saveContent(new Content(now - 60_000, BEN, 4, "Dinner at eight?", null, "m1", null, 0L, null, -1L, "seen"), true);
        DataStore.getInstance().saveContent(new Content(now - 30_000, ANA, 0, "Yes, see you there", null, "m2", null, 0L, null, -1L, "delivered"), true);
    }

    private static ChatActivity openChat() {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        idle();
        return chat;
    }

    /** The keys of the message rows on screen, date rows left out. */
    private static List<String> shownKeys(ChatActivity chat) {
        List<String> keys = new ArrayList<>();
        for (Content c : chat.messages) if (c.getCType() != 12) keys.add(c.getKey());
        return keys;
    }

    private static View row(ChatActivity chat, String key) {
        for (int i = 0; i < chat.messages.size(); i++) {
            if (key.equals(chat.messages.get(i).getKey())) {
                RecyclerView.ViewHolder holder = chat.recyclerView.findViewHolderForAdapterPosition(i);
                return holder.itemView;
            }
        }
        throw new AssertionError("no row " + key);
    }

    @Test
    public void reopenedChatShowsItsStoredMessagesAndRetriesAFailedPhoto() throws Exception {
        DataStore.getInstance().saveContent(new Content(now - 60_000, BEN, 4, "Look at this", null, "m1", null, 0L, null, -1L, "seen"), true);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sunset.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        DataStore.getInstance().saveContent(new Content(now - 30_000, ANA, 1, photo.getPath(), null, "m2", null, 0L, null, -1L, "failed"), true);

        ChatActivity chat = openChat();
        assertEquals(Arrays.asList("m1", "m2"), shownKeys(chat));
        // The photo that failed in the earlier visit is sent again from its row.
        row(chat, "m2").findViewById(R.id.ll_retry).performClick();
        assertEquals("pending", DataStore.getInstance().getContentByKey("m2").getStatus());
    }

    @Test
    public void emptyChatRestoresItsHistoryFromTheServer() throws Exception {
        CollectionReference memories = FirebaseFirestore.getInstance().collection("couples").document("room-1").collection("memories");
        Map<String, Object> question = new HashMap<>();
        question.put("email", BEN);
        question.put("c_text", "Dinner at eight?");
        question.put("time", new Date(now - 60_000));
        memories.document("r1").set(question);
        Map<String, Object> answer = new HashMap<>();
        answer.put("uo_text", "Yes, see you there");
        answer.put("time", new Date(now - 30_000));
        memories.document("r2").set(answer);
        idle();

        ChatActivity chat = openChat();
        for (int i = 0; i < 100 && shownKeys(chat).size() < 2; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(Arrays.asList("r1", "r2"), shownKeys(chat));
        assertEquals(ANA, DataStore.getInstance().getContentByKey("r2").getUserEmail());
    }
}
