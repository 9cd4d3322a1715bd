/*
 * Exercises the chat screen of a paired couple under Robolectric: rows stored in DataStore or on
 * Firestore are shown, retried, replied to, copied, starred and deleted, and the background is set
 * from a picture or a colour. setUp signs in the first account and writes the preferences of a
 * connected pair, so openChat can build ChatActivity straight away. Rows are found by key through
 * chat.messages. touch sends raw motion events to the RecyclerView, so long-press selection and
 * taps go through its own gesture handling. Several tests poll with short sleeps and looper
 * idling, because their results arrive later than one idle of the main looper.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;


import com.alravio.withu.R;
import com.alravio.withu.model.Content;
import com.alravio.withu.services.Uploader;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dialog.ChatTopMenuDialog;
import app.dialog.ColourPickerDialog;
import app.store.DataStore;
import app.ui.AppPrefs;

/** The chat screen of a paired couple: its stored messages, restore, selection and wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    /**
     * The two paired accounts; the first one signs in during setUp.
     */
    private static final String ANA = "ana@example.com", BEN = "ben@example.com";
    /**
     * JUnit makes a new instance for each test, so every test's stored times are fixed offsets
     * from its own clock reading.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        ChatTest.startDevice();
        // Creates and signs in the first account; the idle lets that result settle before the
        // preferences are written.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(ANA, "secret123");
        idle();
        // The pair as the chat reads it: emails, the user's position, the room key used in the
        // Firestore paths below, the partner's id and the partner's token.
        AppPrefs.putStringPref("mineEmail", ANA);
        AppPrefs.putStringPref("partnerEmail", BEN);
        AppPrefs.putIntPref("myPosition", 1);
        AppPrefs.putStringPref("coupleRoomKey", "room-1");
        AppPrefs.putStringPref("partner_USER_ID", "uid-ben");
        AppPrefs.putBooleanPref("requestSent", true);
        AppPrefs.putBooleanPref("requestAccepted", true);
        AppPrefs.putBooleanPref("connection", true);
        // The token under which FcmRelay keeps what is sent to the partner.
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
        // The partner's question a minute ago is already seen; the user's answer half a minute ago
        // is delivered. Keys m1 and m2 are how the tests find the rows.
        DataStore.getInstance().saveContent(new Content(now - 60_000, BEN, 4, "Dinner at eight?", null, "m1", null, 0L, null, -1L, "seen"), true);
        DataStore.getInstance().saveContent(new Content(now - 30_000, ANA, 0, "Yes, see you there", null, "m2", null, 0L, null, -1L, "delivered"), true);
    }

    private static ChatActivity openChat() {
        // setup runs create through resume; one idle then runs the work the activity posted while
        // starting.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        idle();
        return chat;
    }

    /** The keys of the message rows on screen, date rows left out. */
    private static List<String> shownKeys(ChatActivity chat) {
        List<String> keys = new ArrayList<>();
        // Rows of type 12 are skipped, so the list holds only message keys in screen order.
        for (Content c : chat.messages) if (c.getCType() != 12) keys.add(c.getKey());
        return keys;
    }

    private static int indexOf(ChatActivity chat, String key) {
        // The list position is also the adapter position that row and touch use; a missing key
        // fails the test with its name.
        for (int i = 0; i < chat.messages.size(); i++) if (key.equals(chat.messages.get(i).getKey())) return i;
        throw new AssertionError("no row " + key);
    }

    private static View row(ChatActivity chat, String key) {
        // findViewHolderForAdapterPosition finds only laid-out rows, so this is used on rows that
        // are on screen.
        return chat.recyclerView.findViewHolderForAdapterPosition(indexOf(chat, key)).itemView;
    }

    /** A finger on the row at position: held for a long press, else lifted at once (a tap). */
    private static void touch(ChatActivity chat, int position, boolean hold) {
        View row = chat.recyclerView.findViewHolderForAdapterPosition(position).itemView;
        // The row's centre in RecyclerView coordinates, since getLeft and getTop are relative to
        // the parent.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        chat.recyclerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // A hold moves the looper clock one second with no up event, past the long-press timeout,
        // so the long press fires; a tap sends the up event 10 ms after the down.
        if (hold) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        else chat.recyclerView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Long-presses Ben's question, then taps Ana's answer: both are selected. */
    private static void selectBoth(ChatActivity chat) {
        touch(chat, indexOf(chat, "m1"), true);
        touch(chat, indexOf(chat, "m2"), false);
        // The action mode title is the count of selected rows.
        assertEquals("2", chat.actionMode.getTitle().toString());
    }

    private static void confirm() {
        // Presses the confirm button of the dialog shown last, then runs what the press posted.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
        idle();
    }

    @Test
    public void reopenedChatShowsItsStoredMessagesAndRetriesAFailedPhoto() throws Exception {
        DataStore.getInstance().saveContent(new Content(now - 60_000, BEN, 4, "Look at this", null, "m1", null, 0L, null, -1L, "seen"), true);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sunset.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Three bytes are enough for the photo file to exist so it can be sent again.
            out.write(new byte[]{1, 2, 3});
        }
        // The user's photo row, stored with status failed.
        DataStore.getInstance().saveContent(new Content(now - 30_000, ANA, 1, photo.getPath(), null, "m2", null, 0L, null, -1L, "failed"), true);

        ChatActivity chat = openChat();
        assertEquals(Arrays.asList("m1", "m2"), shownKeys(chat));
        // The photo that failed in the earlier visit is sent again from its row.
        row(chat, "m2").findViewById(R.id.ll_retry).performClick();
        // The retry resets the stored row's status to pending.
        assertEquals("pending", DataStore.getInstance().getContentByKey("m2").getStatus());
    }

    @Test
    public void emptyChatRestoresItsHistoryFromTheServer() throws Exception {
        // The room key room-1 from setUp picks out this couple's memories collection.
        CollectionReference memories = FirebaseFirestore.getInstance().collection("couples").document("room-1").collection("memories");
        Map<String, Object> question = new HashMap<>();
        // The question has the partner's email and a c_text field; the answer has no email and a
        // uo_text field.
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
        // Polls up to 100 times, 50 ms each, about five seconds, until both restored rows are
        // shown.
        for (int i = 0; i < 100 && shownKeys(chat).size() < 2; i++) {
            Thread.sleep(50);
            idle();
        }
        // Restored rows take the Firestore document ids as their keys.
        assertEquals(Arrays.asList("r1", "r2"), shownKeys(chat));
        // The answer had no email, so it was stored under the signed-in user's email.
        assertEquals(ANA, DataStore.getInstance().getContentByKey("r2").getUserEmail());
    }

    @Test
    public void longPressedMessageIsRepliedToAndTheReplyQuotesItForThePartner() throws Exception {
        storeTwoMessages();
        ChatActivity chat = openChat();
        touch(chat, indexOf(chat, "m1"), true);
        chat.actionMode.getMenu().performIdentifierAction(R.id.action_reply, 0);
        // Choosing reply closes the action mode and shows the quoted text above the input.
        assertNull(chat.actionMode);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.reply_container).getVisibility());
        assertEquals("Dinner at eight?", ((TextView) chat.findViewById(R.id.tv_reply_text)).getText().toString());

        ((EditText) chat.findViewById(R.id.et_message)).setText("Make it nine");
        chat.findViewById(R.id.btn_send).performClick();
        // Runs the Uploader the send button started, then polls the relay until the partner's
        // first payload arrives.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(Uploader.class, started).create().startCommand(0, 1);
        List<Map<String, String>> kept = FcmRelay.kept("ben-phone");
        for (int i = 0; i < 100 && kept.isEmpty(); i++) {
            Thread.sleep(50);
            idle();
            kept = FcmRelay.kept("ben-phone");
        }
        assertEquals("Make it nine", kept.get(0).get("uo_text"));
        // redirect_key carries the key of the message being replied to.
        assertEquals("m1", kept.get(0).get("redirect_key"));
    }

    @Test
    public void selectedMessagesAreCopiedButADateRowIsNotSelected() {
        storeTwoMessages();
        ChatActivity chat = openChat();
        touch(chat, indexOf(chat, "m1"), true);
        // A tap on the day's date row by mistake selects nothing.
        touch(chat, indexOf(chat, "m1") - 1, false);
        // Only m1 is selected after the tap on the row above it.
        assertEquals("1", chat.actionMode.getTitle().toString());
        touch(chat, indexOf(chat, "m2"), false);
        chat.actionMode.getMenu().performIdentifierAction(R.id.action_copy, 0);
        // Copy asks for confirmation before it writes the clipboard.
        confirm();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // The texts are joined in order, each followed by a newline: the two rows give the
        // question, a newline, the answer and a final newline.
        assertEquals("Dinner at eight?\nYes, see you there\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A finished copy closes the action mode.
        assertNull(chat.actionMode);
    }

    @Test
    public void aSecondCopyReplacesTheFirstOnTheClipboard() {
        storeTwoMessages();
        ChatActivity chat = openChat();
        // Each pass long-presses one row and copies it alone.
        for (String key : new String[]{"m1", "m2"}) {
            touch(chat, indexOf(chat, key), true);
            chat.actionMode.getMenu().performIdentifierAction(R.id.action_copy, 0);
            confirm();
        }
        ClipData clip = ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertEquals(1, clip.getItemCount());
        // The second copy left one item, the answer's text only.
        assertEquals("Yes, see you there\n", clip.getItemAt(0).getText().toString());
    }

    @Test
    public void selectedMessagesAreStarred() {
        storeTwoMessages();
        ChatActivity chat = openChat();
        selectBoth(chat);
        // Starring needs no confirmation: both rows are starred in the store and the selection is
        // emptied.
        chat.actionMode.getMenu().performIdentifierAction(R.id.action_starred, 0);
        assertEquals(1, DataStore.getInstance().getContentByKey("m1").getStarred());
        assertEquals(1, DataStore.getInstance().getContentByKey("m2").getStarred());
        assertTrue(chat.selectedContents.isEmpty());
    }

    @Test
    public void selectedMessageIsDeleted() throws Exception {
        storeTwoMessages();
        ChatActivity chat = openChat();
        touch(chat, indexOf(chat, "m2"), true);
        chat.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        // Delete asks for confirmation, then polls until one message row remains.
        confirm();
        for (int i = 0; i < 100 && shownKeys(chat).size() > 1; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(Collections.singletonList("m1"), shownKeys(chat));
        // The row is removed from the store as well as from the screen.
        assertNull(DataStore.getInstance().getContentByKey("m2"));
    }

    /** Top menu, change background (storage allowed), then the wallpaper choice at item. */
    private static void chooseWallpaper(ChatActivity chat, int item) {
        // Storage reading is granted on each call, so the background choice goes on without a
        // permission step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chat.findViewById(R.id.iv_menu).performClick();
        ((ChatTopMenuDialog) ShadowDialog.getLatestDialog()).changeBackgroundLayout.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, 0);
        idle();
    }

    @Test
    public void pickedPictureBecomesTheChatWallpaper() throws Exception {
        ChatActivity chat = openChat();
        chooseWallpaper(chat, 1);
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        // The picker is started for a result with this request code.
        assertEquals(233, picker.requestCode);
        // The picker closed without a picture leaves the chat as it was.
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick stores no wallpaper preference.
        assertNull(AppPrefs.getStringPrefOrNull("chat_wallpaper"));

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 48x64 JPEG, so the reopened chat can decode it.
            Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picker's result is a list of picked paths in SELECTED_PHOTOS; here it holds one
        // photo.
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        assertEquals(photo.getPath(), AppPrefs.getStringPrefOrNull("chat_wallpaper"));
        ChatActivity reopened = openChat();
        // The wallpaper is loaded after the chat opens, so this polls until its view has a
        // drawable.
        for (int i = 0; i < 100 && reopened.wallpaperView.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull(reopened.wallpaperView.getDrawable());
    }

    @Test
    public void chosenColourIsTheReopenedChatsBackground() {
        ChatActivity chat = openChat();
        chooseWallpaper(chat, 2);
        // The picker starts on the no-wallpaper grey, which is kept as it is.
        ((ColourPickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The colour the picker started on, read from the app's colour resource.
        int grey = chat.getColor(R.color.no_wallpaper);
        assertEquals(grey, AppPrefs.getIntPref("chat_colour"));

        ChatActivity reopened = openChat();
        // The reopened chat paints its root with the stored colour and hides the wallpaper view.
        assertEquals(grey, ((ColorDrawable) reopened.rootView.getBackground()).getColor());
        assertEquals(View.GONE, reopened.wallpaperView.getVisibility());
    }

    @Test
    public void partnersMessageShownInTheChatIsMarkedSeenOnTheServer() {
        // The partner's question is stored locally and on the server, both with status delivered.
        DataStore.getInstance().saveContent(new Content(now - 60_000, BEN, 4, "Dinner at eight?", null, "m1", null, 0L, null, -1L, "delivered"), true);
        Map<String, Object> question = new HashMap<>();
        question.put("email", BEN);
        question.put("c_text", "Dinner at eight?");
        question.put("status", "delivered");
        FirebaseFirestore.getInstance().collection("couples").document("room-1").collection("memories").document("m1").set(question);
        idle();

        openChat();
        // Opening the chat alone must change the server copy's status to seen.
        assertEquals("seen", SignedInCouple.read("couples/room-1/memories/m1").getString("status"));
    }
}
