/*
 * Drives the chat screen on Robolectric through sends beyond plain text, reusing ChatTest's device
 * setup, couple sign-in and status polling. Each test signs in one side of the couple, opens
 * ChatActivity and acts on its views. It then checks up to three places the result lands: the
 * activity's message list, the DataStore copy of the message, and the payloads FcmRelay kept under
 * the partner's token. Sends reach the relay only after the started Uploader service is run by
 * hand, and timed steps are moved along by idling the main looper and polling.
 */
package app.chat;

import static app.chat.ChatTest.connect;
import static app.chat.ChatTest.waitForStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alravio.withu.R;
import com.alravio.withu.model.Content;
import com.alravio.withu.modules.emoticongifkeyboard.stickers.Sticker;
import com.alravio.withu.services.Uploader;
import com.alravio.withu.ui.activities.ChatActivity;
import com.alravio.withu.ui.activities.SlideMediaActivity;
import com.alravio.withu.ui.activities.UploadMediaActivity;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.notify.PartnerNotifier;
import app.store.DataStore;
import sticker.picker.StickerAdapter;
import sticker.picker.StickerFragment;

/** Chat jobs past plain text: long text, stickers, disappearing messages, retry, the media viewer. */
@RunWith(RobolectricTestRunner.class)
public class ChatSendingTest {

    /**
     * The couple's two emails; connect picks which one this device plays, so the same pair serves
     * both sending and receiving cases.
     */
    private static final String ANA = "ana@example.com", BEN = "ben@example.com";

    @Before
    public void setUp() throws Exception {
        // Prepares WorkManager, a fresh DataStore and the relay the same way ChatTest does, so
        // both classes start from the same device state.
        ChatTest.startDevice();
    }

    @After
    public void tearDown() {
        // Pairs with the relay start done in setUp.
        FcmRelay.stop();
    }

    /**
     * Reads the newest message on screen, then runs the Uploader for the next recorded service
     * start. Robolectric only records started services, so without this step the message would
     * stay pending and nothing would reach the relay.
     */
    private static Content runUploader(ChatActivity chat) {
        Content shown = chat.messages.get(chat.messages.size() - 1);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(Uploader.class, started).create().startCommand(0, 1);
        return shown;
    }

    /**
     * Sends 2500 characters in one go. The relay must hold exactly three payloads for the
     * partner's device; their uo_text pieces, joined in order, give back the whole text, and the
     * third is flagged with _append_event. The sender's stored copy stays whole.
     */
    @Test
    public void longTextIsRelayedInPartsAndKeptWhole() throws Exception {
        connect(ANA, 1, BEN, "ben-laptop");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // Appends "line N " (N is the length so far) until at least 2500 characters exist, then
        // cuts to 2499 and adds a full stop. typed is therefore exactly 2500 characters long,
        // whatever the last word's length.
        StringBuilder text = new StringBuilder();
        while (text.length() < 2500) text.append("line ").append(text.length()).append(' ');
        String typed = text.substring(0, 2499) + ".";
        // A slip first: only spaces sends nothing.
        ((EditText) chat.findViewById(R.id.et_message)).setText("   ");
        chat.findViewById(R.id.btn_send).performClick();
        assertTrue(chat.messages.isEmpty());
        ((EditText) chat.findViewById(R.id.et_message)).setText(typed);
        chat.findViewById(R.id.btn_send).performClick();
        Content shown = runUploader(chat);

        assertEquals(typed, waitForStatus(shown.getKey(), "delivered").getContent());
        // Later parts wait on the main looper's clock, so each round moves it on two seconds and
        // waits again. There are at most three rounds, and they stop once three parts are kept.
        for (int i = 0; i < 3 && FcmRelay.kept("ben-laptop").size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            waitForStatus(shown.getKey(), "delivered");
        }
        List<Map<String, String>> kept = FcmRelay.kept("ben-laptop");
        assertEquals(3, kept.size());
        assertEquals(typed, kept.get(0).get("uo_text") + kept.get(1).get("uo_text") + kept.get(2).get("uo_text"));
        assertEquals("TRUE", kept.get(2).get("_append_event"));
    }

    /**
     * Ana's side is played by PartnerNotifier sending to this device's own push token, so the
     * message arrives here as incoming. With the chat open it is marked seen, and five seconds
     * later it must leave both the screen and the store.
     */
    @Test
    public void receivedDisappearingMessageGoesOnceSeenAndItsTimeIsUp() throws Exception {
        String myToken = FirebaseMessaging.getInstance().getToken().getResult();
        connect(BEN, 2, ANA, myToken);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // Ana's phone sends a message that lasts 5 seconds after being seen.
        new PartnerNotifier().sendPartnerNotification(new JSONObject().put("uo_text", "Gone soon").put("key", "msg-5")
                .put("status", "sent").put("time", "{}").put("delete_time", 5).put("current_partner_email", BEN).toString());

        // delete_time 5 becomes the stored lifetime in seconds; the open chat is what moves the
        // message to seen.
        Content received = waitForStatus("msg-5", "seen");
        assertEquals(5, received.getDestroySeconds());
        assertTrue(chat.containsKey("msg-5"));
        // Six seconds of looper time passes the five-second lifetime. The loop then allows up to
        // 50 rounds of 50 ms, about 2.5 seconds of real time, for the removal to land.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        for (int i = 0; i < 50 && chat.containsKey("msg-5"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(chat.containsKey("msg-5"));
        assertNull(DataStore.getInstance().getContentByKey("msg-5"));
    }
    /**
     * A message seen a minute ago with a 5-second lifetime is already expired when the chat opens.
     * It must go once its row is shown, while the older message paged in above it stays.
     */
    @Test
    public void expiredDisappearingMessageScrolledToGoesWithoutTheOlderOneLoadedAboveIt() throws Exception {
        connect(BEN, 2, ANA, "ana-phone");
        // Times count up from seen - 100: "old" first, "gone" one millisecond later, then msg-1 to
        // msg-29. That makes 31 messages, so the newest 30 begin with "gone".
        long seen = System.currentTimeMillis() - 60_000;
        DataStore.getInstance().saveContent(new Content(seen - 100, ANA, 0, "Oldest", null, "old", null, 0, null, -1, "seen"), true);
        DataStore.getInstance().saveContent(new Content(seen - 99, ANA, 0, "Gone by now", null, "gone", null, 5, null, seen, "seen"), true);
        // The chat opens on the newest 30: "gone" at the top, "old" left for scrolling up.
        for (int i = 1; i < 30; i++) {
            DataStore.getInstance().saveContent(new Content(seen - 99 + i, ANA, 0, "Hi " + i, null, "msg-" + i, null, 0, null, -1, "seen"), true);
        }
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // Scrolling to the top binds the expired row, and the older page is put above it.
        chat.recyclerView.scrollBy(0, -100_000);
        for (int i = 0; i < 50 && chat.containsKey("gone"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(chat.containsKey("gone"));
        assertTrue(chat.containsKey("old"));
    }
    /**
     * A voice note left failed is retried from the download button in its row. The store moves it
     * back to pending, and once the Uploader runs, the relayed uo_audio URL names the file under
     * audios.
     */
    @Test
    public void failedVoiceNoteIsRetriedFromItsRow() throws Exception {
        connect(ANA, 1, BEN, "ben-phone");
        // A voice note whose upload failed, as the Uploader leaves it.
        File note = new File(RuntimeEnvironment.getApplication().getCacheDir(), "AUD_note.m4a");
        Files.write(note.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        DataStore.getInstance().saveContent(new Content(System.currentTimeMillis(), ANA, 3, note.getPath(), null,
                "voice-1", null, 0, null, -1, "failed"), true);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The note is the only message, so it sits in the last row; idling first lets the list
        // load before that row is looked up.
        int row = chat.messages.size() - 1;
        chat.recyclerView.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.download_btn).performClick();

        assertEquals("pending", DataStore.getInstance().getContentByKey("voice-1").getStatus());
        runUploader(chat);
        assertEquals("delivered", waitForStatus("voice-1", "delivered").getStatus());
        String relayed = FcmRelay.kept("ben-phone").get(0).get("uo_audio");
        assertTrue(relayed, relayed.contains("/audios/AUD_note.m4a"));
    }
    /**
     * Opens a sent photo in the viewer, shares it, then uses edit. Share must offer a content URI
     * for the file. Edit must route the picture through the preview screen and back as a new
     * pending photo message, with the Uploader started.
     */
    @Test
    public void viewerSharesAPhotoAndForwardsItsEditToTheChat() throws Exception {
        connect(ANA, 1, BEN, "ben-tablet");
        // Mounted storage and the write permission let the viewer reach a file under shared
        // storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A photo sent earlier, kept in the app's folder on shared storage.
        File photo = new File(Environment.getExternalStorageDirectory(), "WithU/Images/Sent/IMG_beach.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        DataStore.getInstance().saveContent(new Content(System.currentTimeMillis(), ANA, 1, photo.getPath(), null,
                "photo-1", null, 0, null, -1, "delivered"), true);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        chat.recyclerView.findViewHolderForAdapterPosition(chat.messages.size() - 1).itemView.findViewById(R.id.photoView).performClick();
        // The photo tap recorded the viewer's intent; the viewer is built from it because
        // Robolectric does not launch started activities on its own.
        SlideMediaActivity viewer = Robolectric.buildActivity(SlideMediaActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();

        viewer.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        // Share starts a chooser whose wrapped intent carries the stream. A content scheme means
        // the file is handed out through a content provider, not as a file path.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertTrue(shared.getPath(), shared.getPath().endsWith("/Images/Sent/IMG_beach.jpg"));

        // Edit/forward: the picture goes through the preview screen and back into the chat.
        viewer.findViewById(R.id.btn_edit).performClick();
        Intent preview = null;
        // The preview may start later than the click. This polls up to 100 times 50 ms, about 5 s,
        // for a start-for-result with request code 116, ignoring any other starts.
        for (int i = 0; i < 100 && preview == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(viewer).getNextStartedActivityForResult();
            if (started != null && started.requestCode == 116) preview = started.intent;
        }
        UploadMediaActivity upload = Robolectric.buildActivity(UploadMediaActivity.class, preview).setup().get();
        upload.findViewById(R.id.send_btn).performClick();
        // Hands the preview's result to the viewer; the forwarded photo then shows up as the
        // chat's last message.
        shadowOf(viewer).receiveResult(preview, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // A new key and a pending status show that the edit went out as a fresh message rather
        // than as photo-1 again. Its type matches the original photo's.
        Content forwarded = chat.messages.get(chat.messages.size() - 1);
        assertEquals(1, forwarded.getCType());
        assertNotEquals("photo-1", forwarded.getKey());
        assertEquals("pending", DataStore.getInstance().getContentByKey(forwarded.getKey()).getStatus());
        assertEquals(Uploader.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
    /**
     * Tapping the first emoji writes it into the message field. Then a sticker from a group synced
     * from Firestore is sent and relayed, and after a second sticker the recent page lists both by
     * last use.
     */
    @Test
    public void emojiFillsTheFieldAndAStickerIsSentFromTheSyncedCatalogue() throws Exception {
        connect(ANA, 1, BEN, "ben-watch");
        // The sticker catalogue on the server: a count, one group and its two stickers.
        File heart = new File(RuntimeEnvironment.getApplication().getCacheDir(), "heart.png");
        try (FileOutputStream out = new FileOutputStream(heart)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The catalogue holds an update count of 2 and a group "hearts" with children h1 and h2.
        // h2 adds "?2" to the same file path, so the two stickers have distinct URLs that both
        // start with the file path.
        CollectionReference stickers = FirebaseFirestore.getInstance().collection("stickers");
        stickers.document("updateCount").set(Collections.singletonMap("count", 2L));
        stickers.document("hearts").set(Collections.singletonMap("stickerUrl", heart.getPath()));
        stickers.document("hearts").collection("child").document("h1").set(Collections.singletonMap("stickerUrl", heart.getPath()));
        stickers.document("hearts").collection("child").document("h2").set(Collections.singletonMap("stickerUrl", heart.getPath() + "?2"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        chat.findViewById(R.id.btn_emoji).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The panel: its page (the GIF tab above the emoji grid) above the sticker picker.
        RecyclerView emojis = (RecyclerView) ((ViewGroup) ((ViewGroup) chat.emojiPanel.view).getChildAt(0)).getChildAt(1);
        emojis.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("\uD83D\uDE00", ((EditText) chat.findViewById(R.id.et_message)).getText().toString());

        StickerFragment picker = (StickerFragment) chat.emojiPanel.getChildFragmentManager().findFragmentById(R.id.sticker_container);
        assertEquals(2, picker.stickers.size()); // "recent" and the synced group
        picker.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // After switching pages, this picks the page whose list holds two stickers, matching the
        // group of h1 and h2.
        RecyclerView group = null;
        for (int i = 0; i < picker.viewPager.getChildCount(); i++) {
            RecyclerView page = picker.viewPager.getChildAt(i).findViewById(R.id.sticker_list);
            if (page.getAdapter().getItemCount() == 2) group = page;
        }
        group.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail).performClick();

        // A sticker tap sends at once, so the message is already last on screen when the Uploader
        // runs.
        Content sent = runUploader(chat);
        assertEquals(17, sent.getCType());
        assertEquals("delivered", waitForStatus(sent.getKey(), "delivered").getStatus());
        String relayed = FcmRelay.kept("ben-watch").get(0).get("uo_sticker");
        // startsWith, not equals, lets either child's URL pass, since one of them carries the "?2"
        // suffix.
        assertTrue(relayed, relayed.startsWith(heart.getPath()));

        // The group's other sticker next; on the next chat screen the "recent" page lists both, the later first.
        String first = ((StickerAdapter) group.getAdapter()).stickers.get(0).getStickerUrl();
        String second = ((StickerAdapter) group.getAdapter()).stickers.get(1).getStickerUrl();
        // Keeps the second use out of the first one's millisecond, so the order by last use is
        // decided.
        Thread.sleep(5);
        group.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.thumbnail).performClick();
        runUploader(chat);
        // A new ChatActivity rebuilds the picker, so its recent page is read from what was saved
        // after both uses.
        chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        chat.findViewById(R.id.btn_emoji).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        picker = (StickerFragment) chat.emojiPanel.getChildFragmentManager().findFragmentById(R.id.sticker_container);
        // The group's page lists them in store order, the recent page by their last use.
        List<List<String>> pages = new ArrayList<>();
        for (int i = 0; i < picker.viewPager.getChildCount(); i++) {
            List<String> urls = new ArrayList<>();
            RecyclerView page = picker.viewPager.getChildAt(i).findViewById(R.id.sticker_list);
            for (Sticker sticker : ((StickerAdapter) page.getAdapter()).stickers) urls.add(sticker.getStickerUrl());
            pages.add(urls);
        }
        // Some page must read exactly [second, first], the later use in front. The group page
        // reads [first, second], so only the recent page can match.
        assertTrue(pages.toString(), pages.contains(Arrays.asList(second, first)));
    }
}
