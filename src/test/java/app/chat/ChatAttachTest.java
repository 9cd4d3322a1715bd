/*
 * Drives the chat screen under Robolectric through four ways of attaching media: the recent-photo
 * rail, the document picker, the mic button and the GIF page of the emoji keyboard. Each test
 * writes its files, opens ChatActivity, builds the child activity the chat started from the
 * captured intent, and hands that activity's result back with receiveResult, as the system would.
 * The test then checks the row appended to chat.messages. upload runs the Uploader service the
 * chat queued and finds the relay payload for that row's key, so it is only called after a message
 * is shown. A refused size is checked as a GenericDialog with no preview started or no row added.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.alravio.withu.R;
import com.alravio.withu.model.Content;
import com.alravio.withu.services.Uploader;
import com.alravio.withu.ui.activities.ChatActivity;
import com.alravio.withu.ui.activities.UploadMediaActivity;
import com.alravio.withu.modules.filepicker.FilePickerActivity;
import com.google.firebase.messaging.FcmRelay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.dialog.GenericDialog;

/** Sending from the chat's attach panel, mic, document picker and GIF keyboard. */
@RunWith(RobolectricTestRunner.class)
public class ChatAttachTest {

    /**
     * The two paired accounts; the second one's device token is ben-phone, which upload reads
     * payloads for.
     */
    private static final String ANA = "ana@example.com", BEN = "ben@example.com";

    /**
     * Runs before each test: a fresh device and a connected pair, then mounted shared storage and
     * the storage, camera and microphone permissions already granted.
     */
    @Before
    public void setUp() throws Exception {
        ChatTest.startDevice();
        ChatTest.connect(ANA, 1, BEN, "ben-phone");
        // A phone's shared storage is mounted; Robolectric starts with it removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Stops the relay and clears the GIF folder property, so a folder set by the GIF test does not
     * carry over to the next test in the same JVM.
     */
    @After
    public void tearDown() {
        FcmRelay.stop();
        System.clearProperty(com.alravio.withu.modules.emoticongifkeyboard.gifs.GifService.GIF_DIR_PROPERTY);
    }

    /** Runs the Uploader the chat started and returns what the relay passed on for the message. */
    private static Map<String, String> upload(Content shown) throws Exception {
        // getNextStartedService removes the intent it returns, so the first service the chat
        // started must be the Uploader.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Uploader.class.getName(), started.getComponent().getClassName());
        // Robolectric starts no service by itself, so the test creates it and delivers one start
        // command with start id 1, then waits until the shown row's status becomes delivered.
        Robolectric.buildService(Uploader.class, started).create().startCommand(0, 1);
        assertEquals("delivered", ChatTest.waitForStatus(shown.getKey(), "delivered").getStatus());
        // Scans the payloads kept for the partner's token and returns the one whose key field
        // equals the shown row's key, or null when none matches.
        for (Map<String, String> kept : FcmRelay.kept("ben-phone")) {
            if (shown.getKey().equals(kept.get("key"))) return kept;
        }
        return null;
    }

    /** The phone's MediaStore with the photos a test puts in it. */
    public static class PhoneMedia extends ContentProvider {
        /**
         * Set by a test before the provider is registered; a photo's id is its list position plus
         * one, so the first file is id 1.
         */
        static List<File> photos;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A new cursor on each query, with id, name, both dates, MIME type and orientation
            // columns.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.ORIENTATION});
            for (int id = 1; id <= photos.size(); id++) {
                File photo = photos.get(id - 1);
                // The collection URI matches every photo, and an item URI matches only the photo
                // with that id: with two photos, a query for id 2 returns just the second row.
                // DATE_TAKEN is kept in milliseconds and DATE_MODIFIED in seconds, hence the
                // division by 1000.
                if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || ContentUris.parseId(uri) == id)
                    cursor.addRow(new Object[]{id, photo.getName(), photo.lastModified(), photo.lastModified() / 1000, "image/jpeg", 0});
            }
            return cursor;
        }

        /**
         * Every URI reports JPEG, matching the MIME_TYPE column of the rows.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }

        /**
         * Writes are not supported: insert gives no URI, and delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void recentPhotoRailSendsASmallPhotoAndRefusesABigOne() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File small = new File(dir, "beach.jpg"), big = new File(dir, "panorama.jpg");
        try (FileOutputStream out = new FileOutputStream(small)) {
            // A real 64x48 JPEG, so it decodes as an image and stays far below the photo limit.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // Only the length matters for the size check: 6 * 1024 * 1024 = 6,291,456 bytes,
            // written as an empty file of that size.
            file.setLength(6 * 1024 * 1024);
        }
        // List order sets the ids: beach.jpg is id 1 and panorama.jpg is id 2.
        PhoneMedia.photos = Arrays.asList(small, big);
        // Registered under the MediaStore authority, so the chat's queries on image URIs reach
        // PhoneMedia.
        Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
        // Robolectric reads the photos' content as streams (its file descriptors can't close on Java 17).
        for (int id = 1; id <= 2; id++) {
            File photo = PhoneMedia.photos.get(id - 1);
            // Each item URI gets a supplier that opens a new stream on its file at every read, so
            // repeated reads don't share a stream.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), () -> {
                        try { return new java.io.FileInputStream(photo); } catch (java.io.IOException e) { throw new RuntimeException(e); }
                    });
        }
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();

        chat.findViewById(R.id.btn_attach).performClick();
        RecyclerView rail = chat.recentPhotoRail.photoList;
        // The rail fills after the attach click; this loop idles the main looper and sleeps 20 ms
        // up to 100 times, about two seconds, until both thumbnails are laid out.
        for (int i = 0; i < 100 && rail.getChildCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, rail.getAdapter().getItemCount());

        // 6 MB is over a free user's 5 MB for photos: a dialog offers the plan, nothing is sent.
        rail.getChildAt(1).findViewById(R.id.thumbnail).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GenericDialog);
        // No preview activity was started for the refused photo.
        assertNull(shadowOf(chat).getNextStartedActivityForResult());

        rail.getChildAt(0).findViewById(R.id.thumbnail).performClick();
        // The small photo opens a preview; the test builds UploadMediaActivity from that intent,
        // presses send and passes its result code and intent back to the chat.
        Intent preview = shadowOf(chat).getNextStartedActivityForResult().intent;
        UploadMediaActivity upload = Robolectric.buildActivity(UploadMediaActivity.class, preview).setup().get();
        upload.findViewById(R.id.send_btn).performClick();
        shadowOf(chat).receiveResult(preview, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        // The new message is the last row of the list.
        Content shown = chat.messages.get(chat.messages.size() - 1);
        assertEquals(1, shown.getCType());
        Map<String, String> sent = upload(shown);
        assertNotNull(sent);
        // The relayed image path must hold the images folder and IMG_ followed by the row's key.
        assertTrue(sent.toString(), String.valueOf(sent.get("uo_image")).contains("/images/IMG_" + shown.getKey()));
    }
    @Test
    public void pickedDocumentIsSentAndABigOneRefused() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File notes = new File(storage, "notes.txt"), scan = new File(storage, "scan.pdf");
        // A text file of eleven bytes, well under the document limit.
        java.nio.file.Files.write(notes.toPath(), "Flight at 9".getBytes());
        try (RandomAccessFile file = new RandomAccessFile(scan, "rw")) {
            // 3 * 1024 * 1024 = 3,145,728 bytes, which is over the 2 MB in the comment below.
            file.setLength(3 * 1024 * 1024);
        }
        // An empty APK file; pickDocument asserts that the picker leaves it out.
        new File(storage, "setup.apk").createNewFile();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();

        // Over a free user's 2 MB for documents: a dialog offers the plan, nothing is sent.
        pickDocument(chat, "scan.pdf");
        assertTrue(ShadowDialog.getLatestDialog() instanceof GenericDialog);
        // The refused document added no row at all.
        assertEquals(0, chat.messages.size());

        // A picked document is shown with no preview step, unlike a photo.
        pickDocument(chat, "notes.txt");
        Content shown = chat.messages.get(chat.messages.size() - 1);
        assertEquals(14, shown.getCType());
        // The row's content is the file's full path on storage.
        assertEquals(notes.getPath(), shown.getContent());
        Map<String, String> sent = upload(shown);
        // The relayed path names the documents folder and the picked file's own name.
        assertTrue(sent.toString(), String.valueOf(sent.get("uo_documents")).contains("/documents/notes.txt"));
    }

    /** Opens the document picker from the chat, checks it lists documents only, and picks one. */
    private static void pickDocument(ChatActivity chat, String name) throws Exception {
        // The document button starts the picker for a result; after checking the request code, the
        // test builds FilePickerActivity from that same intent.
        chat.findViewById(R.id.btn_document).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(234, picker.requestCode);
        android.app.Activity files = Robolectric.buildActivity(FilePickerActivity.class, picker.intent).setup().get();
        RecyclerView list = files.findViewById(R.id.recyclerview);
        // Polls as on the photo rail, until at least two entries are laid out.
        for (int i = 0; i < 100 && list.getChildCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<String> shown = new java.util.ArrayList<>();
        // Each list child is read as a TextView whose text is a file name.
        for (int i = 0; i < list.getChildCount(); i++) shown.add(((android.widget.TextView) list.getChildAt(i)).getText().toString());
        assertTrue(shown.toString(), shown.contains("notes.txt") && shown.contains("scan.pdf") && !shown.contains("setup.apk"));
        // The assertion above makes sure the name is listed, so indexOf finds a laid-out child to
        // click.
        list.getChildAt(shown.indexOf(name)).performClick();
        // Passes the picker's result code and intent back to the chat, as the system would.
        shadowOf(chat).receiveResult(picker.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
    }
    @Test
    public void secondMicTapSendsTheRecordingAsAVoiceMessage() throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        android.view.View mic = chat.findViewById(R.id.btn_mic);

        // A recording that captured nothing is not sent.
        mic.performClick();
        // Started and stopped with nothing written to the file: a toast shows and no row is added.
        mic.performClick();
        assertEquals(chat.getString(R.string.no_recording_found), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, chat.messages.size());

        mic.performClick();
        // The third tap starts a new recording, and the timer shows while it runs.
        assertEquals(android.view.View.VISIBLE, chat.findViewById(R.id.tv_record_timer).getVisibility());
        // No microphone here: the test writes what the recorder captured into the file it was given.
        File recording = chat.recordingFile;
        // 4,096 zero bytes make the file non-empty, which is all the sending path needs here.
        java.nio.file.Files.write(recording.toPath(), new byte[4096]);
        // The fourth tap stops the recording and sends it as a row.
        mic.performClick();
        Content shown = chat.messages.get(chat.messages.size() - 1);
        assertEquals(3, shown.getCType());
        assertEquals(recording.getPath(), shown.getContent());
        Map<String, String> sent = upload(shown);
        // The relayed audio path names the audios folder and the recording's own file name.
        assertTrue(sent.toString(), String.valueOf(sent.get("uo_audio")).contains("/audios/" + recording.getName()));
    }
    @Test
    public void gifChosenOnTheKeyboardIsPreviewedAndSentAsItsLink() throws Exception {
        // The GIF service's folder: empty at first, so the GIF page has nothing to send.
        File service = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gif-service");
        service.mkdirs();
        // The GIF service reads its folder from this system property; tearDown clears it.
        System.setProperty(com.alravio.withu.modules.emoticongifkeyboard.gifs.GifService.GIF_DIR_PROPERTY, service.getPath());
        // The sContent value the sent GIF payload must carry, checked at the end.
        String marker = "GIF_#0?89~3_1~23^0?4#";
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // Rows already shown on opening, so the cancelled preview can be checked as adding none.
        int before = chat.messages.size();

        chat.findViewById(R.id.btn_emoji).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The panel: its emoji/GIF page above the sticker picker.
        android.view.ViewGroup keyboard = (android.view.ViewGroup) ((android.view.ViewGroup) chat.emojiPanel.view).getChildAt(0);
        // The keyboard's first child switches between emojis and GIFs; its second child is the
        // page list.
        keyboard.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView page = (RecyclerView) keyboard.getChildAt(1);
        assertEquals(0, page.getAdapter().getItemCount());

        // Two GIFs on the service, wave the newer: back to the emojis and again to the GIF page.
        File danceFile = new File(service, "dance.gif"), waveFile = new File(service, "wave.gif");
        new FileOutputStream(danceFile).close();
        new FileOutputStream(waveFile).close();
        // Both files are empty and only their times differ: dance is a minute older. The page
        // lists the newer one first, so position 0 is wave and position 1 is dance.
        danceFile.setLastModified(System.currentTimeMillis() - 60000);
        String dance = Uri.fromFile(danceFile).toString(), wave = Uri.fromFile(waveFile).toString();
        keyboard.getChildAt(0).performClick();
        // Two clicks go back to the emojis and again to the GIFs, which reloads the folder, so
        // both files now appear.
        keyboard.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, page.getAdapter().getItemCount());

        // Backing out of the preview sends nothing.
        page.getChildAt(0).performClick();
        Intent preview = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The preview gets the GIF's file URI in its media_link extra.
        assertEquals(wave, preview.getStringExtra("media_link"));
        // A cancelled result with no data, as when the user backs out.
        shadowOf(chat).receiveResult(preview, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(before, chat.messages.size());

        page.getChildAt(1).performClick();
        preview = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The second GIF opens in FullViewerActivity, whose send button sets the result passed
        // back to the chat.
        android.app.Activity viewer = Robolectric.buildActivity(com.alravio.withu.ui.activities.FullViewerActivity.class, preview).setup().get();
        viewer.findViewById(R.id.sendMedia).performClick();
        shadowOf(chat).receiveResult(preview, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        Content shown = chat.messages.get(chat.messages.size() - 1);
        // A GIF row's content is the file's URI string, not a local path.
        assertEquals(dance, shown.getContent());
        Map<String, String> sent = upload(shown);
        // The GIF is sent as its link: uo_image carries the URI itself, with no upload path as in
        // the photo test.
        assertEquals(dance, sent.get("uo_image"));
        assertEquals(marker, sent.get("sContent"));
    }
}
