/*
 * Exercises a signed-in user's profile screen under Robolectric: choosing a gender on its own
 * screen, logging out, replacing the profile picture from the gallery or the camera, and the
 * storage-cleanup worker. The setup signs an account up, writes its users document to Firestore,
 * keeps a local User built from that document and records the email in AppPrefs. Screens opened
 * for a result are driven by hand. follow builds the started activity from the caller's recorded
 * intent, and answer feeds that screen's result code and data back to the caller. Idling the main
 * looper after each step lets posted callbacks and Firestore tasks finish before the next
 * assertion.
 */
package com.alravio.withu.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.alravio.withu.R;
import com.alravio.withu.model.User;
import com.alravio.withu.modules.camera.CameraActivity;
import com.alravio.withu.modules.filepicker.FilePickerActivity;
import com.alravio.withu.services.Uploader;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.alravio.withu.workers.StorageCleanupWorker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;

import app.dialog.GenericDialog;
import app.store.DataStore;
import app.ui.AppPrefs;

/** The signed-in user's own profile, opened as the drawer's profile entry opens it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Uid of the account created in setup. The profile intent, the Storage paths and every
     * users-document read use it.
     */
    private String uid;

    /**
     * Drains queued main-looper work so posted callbacks have run before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void signedInWithAProfile() {
        new DataStore();   // points the store's statics at this test's application
        // The cleanup test calls this again with a single-thread executor of its own.
        app.chat.SignedInCouple.startWorkManager();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@example.com", "secret12");
        idle();
        // Read after idling, once the sign-up task has completed.
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> doc = new HashMap<>();
        doc.put("name", "Ana Lee");
        doc.put("email", "ana@example.com");
        doc.put("birthday", 631152000000L);
        doc.put("token", "ana-phone");
        // The write is not awaited here. userDoc idles the looper before taking its result, so the
        // document is in place when the next line reads it.
        FirebaseFirestore.getInstance().collection("users").document(uid).set(doc);
        new User(userDoc());   // kept locally, as sign-in keeps it
        AppPrefs.putStringPref("mineEmail", "ana@example.com");
    }

    private DocumentSnapshot userDoc() {
        // Starts the read, idles so it completes, then takes the result; Task.getResult throws if
        // the task has not finished.
        Task<DocumentSnapshot> read = FirebaseFirestore.getInstance().collection("users").document(uid).get();
        idle();
        return read.getResult();
    }

    /**
     * Passes the uid as the "uid" extra and takes the activity through create, start and resume.
     */
    private ProfileActivity openProfile() {
        return Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("uid", uid)).setup().get();
    }

    /** Opens the screen the activity started for a result. */
    private static <T extends Activity> T follow(Activity caller, Class<T> type) {
        // Peeking leaves the intent queued, so answer can later take the same entry. The
        // class-name check fails at once if the click opened a different screen.
        Intent started = shadowOf(caller).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Hands the screen's answer back to the activity that started it. */
    private static void answer(Activity caller, Activity screen) {
        // Unlike follow, this removes the entry, so the next follow or answer sees the activity
        // started after it.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** Chooses an option on the gender screen and leaves it by its save button or the back key. */
    private static void chooseGender(ProfileActivity profile, int option, boolean byBackKey) {
        profile.findViewById(R.id.tv_gender).performClick();
        GenderSelectionActivity screen = follow(profile, GenderSelectionActivity.class);
        screen.findViewById(option).performClick();
        shadowOf(screen).setIsTaskRoot(false);   // opened over the profile
        if (byBackKey) screen.onBackPressed();
        else screen.findViewById(R.id.access_button).performClick();
        answer(profile, screen);
    }

    @Test
    public void genderChosenOnItsScreenIsShownAndSavedWithTheProfile() {
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.tv_gender).performClick();
        GenderSelectionActivity screen = follow(profile, GenderSelectionActivity.class);
        // Saving or going back with no gender chosen is refused and the screen stays.
        screen.findViewById(R.id.access_button).performClick();
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        // Drops this abandoned screen's queued intent so the follow inside chooseGender reads the
        // one it opens.
        shadowOf(profile).getNextStartedActivityForResult();

        chooseGender(profile, R.id.ll_girl, false);
        assertEquals("Female", ((EditText) profile.findViewById(R.id.tv_gender)).getText().toString());
        // The choice is already in the local store before the profile is left.
        assertEquals("Female", DataStore.getInstance().getUserByUid(uid).getGender());
        // The back key hands the choice back as the save button does.
        chooseGender(profile, R.id.ll_boy, true);
        assertEquals("Male", ((EditText) profile.findViewById(R.id.tv_gender)).getText().toString());

        // Leaving the profile by the back key finishes it. After idling, the server document holds
        // the last choice, "Male", not the earlier "Female".
        profile.onBackPressed();
        idle();
        assertEquals("Male", userDoc().getString("gender"));
        assertTrue(profile.isFinishing());
    }

    @Test
    public void logOutBlanksThePushTokenOnTheServerThenSignsOut() {
        ProfileActivity profile = openProfile();
        // Cancelling the confirmation dialog leaves the user signed in and the stored token
        // unchanged.
        profile.findViewById(R.id.tv_logout).performClick();
        ((GenericDialog) ShadowDialog.getLatestDialog()).cancelButton.performClick();
        idle();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("ana-phone", userDoc().getString("token"));

        // Confirming sets the token to an empty string, signs out and opens the login screen.
        profile.findViewById(R.id.tv_logout).performClick();
        ((GenericDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("", userDoc().getString("token"));
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Writes a 64 by 48 bitmap as JPEG at quality 90 and closes the stream before returning, so
     * the file holds a complete, readable picture.
     */
    private static File jpeg(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The photo button, its permission granted, and an entry of the chooser it shows. */
    private static Intent choosePhotoSource(ProfileActivity profile, int entry) {
        // The click shows a list dialog. In the test below, entry 0 leads to the camera and entry
        // 1 to the gallery. The intent is peeked and not consumed, so callers can still follow or
        // answer it.
        profile.findViewById(R.id.edit_profile_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, entry, entry);
        idle();
        return shadowOf(profile).peekNextStartedActivityForResult().intent;
    }

    /** Sends the picture from its preview screen and runs the upload the profile starts. */
    private String sendAndUpload(Activity caller, ProfileActivity profile) throws Exception {
        // caller is the profile for a gallery pick and the camera screen for a capture. The
        // preview's result goes back to caller, and when that is the camera, the camera's own
        // result is then passed on to the profile.
        UploadMediaActivity preview = follow(caller, UploadMediaActivity.class);
        preview.findViewById(R.id.send_btn).performClick();
        answer(caller, preview);
        if (caller != profile) answer(profile, caller);
        // Before upload, the profile's user holds a local file path as its image URL.
        assertTrue(new File(profile.user.getImageUrl()).exists());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Uploader.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so the Uploader is created and given its
        // start command by hand.
        Robolectric.buildService(Uploader.class, started).create().startCommand(0, 1);
        String before = userDoc().getString("dp");
        // The upload completes off the main thread, so the dp field is polled up to 100 times, 50
        // ms apart (about 5 s), until it changes. The value returned is the new one, or the old
        // one if it never changed.
        for (int i = 0; i < 100 && Objects.equals(before, userDoc().getString("dp")); i++) Thread.sleep(50);
        return userDoc().getString("dp");
    }

    @Test
    public void photoFromTheGalleryOrTheCameraIsUploadedAsTheProfilePicture() throws Exception {
        // Storage is reported mounted and both permissions are granted before the screen opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ProfileActivity profile = openProfile();

        // The gallery answers with a picture on the device.
        Intent gallery = choosePhotoSource(profile, 1);
        assertEquals(FilePickerActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery intent is consumed here and its result is injected directly, because the
        // file picker screen itself is not run.
        shadowOf(profile).getNextStartedActivityForResult();
        File beach = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg"));
        // The result carries the one JPEG path in a list under the SELECTED_PHOTOS key.
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(beach.getPath()))));
        String fromGallery = sendAndUpload(profile, profile);
        // The stored path must sit under users/<uid>/images/ with an IMG_ prefix. The actual value
        // is the failure message.
        assertTrue(fromGallery, fromGallery.contains("/users/" + uid + "/images/IMG_"));

        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers one back-facing camera at id 0 so the camera screen has a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        choosePhotoSource(profile, 0);
        CameraActivity camera = follow(profile, CameraActivity.class);
        camera.findViewById(R.id.camera_capture).performClick();
        idle();
        // The host has no camera: the picture is written into the file the camera was given.
        jpeg(new File(shadowOf(camera).peekNextStartedActivityForResult().intent.getStringArrayListExtra("media_list").get(0)));
        String fromCamera = sendAndUpload(camera, profile);
        assertTrue(fromCamera, fromCamera.contains("/users/" + uid + "/images/IMG_"));
        // The two uploads must produce different stored paths.
        assertFalse(fromCamera.equals(fromGallery));
    }

    @Test
    public void storageCleanupSucceedsOnlyOnceTheUsersFilesAreDeleted() throws Exception {
        // One small file is uploaded under the user's videos folder before cleanup runs.
        StorageReference video = FirebaseStorage.getInstance().getReference().child("users/" + uid + "/videos/trip.mp4");
        video.putBytes(new byte[]{1, 2, 3});
        idle();
        // With a single-thread executor the worker runs off the main thread, so the loop below has
        // to wait for it.
        app.chat.SignedInCouple.startWorkManager(Executors.newSingleThreadExecutor());
        WorkManager workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        OneTimeWorkRequest cleanup = new OneTimeWorkRequest.Builder(StorageCleanupWorker.class).build();
        workManager.enqueue(cleanup);
        WorkInfo info = null;
        // Polls up to 100 times, idling and sleeping 50 ms on each pass, and stops as soon as the
        // work is finished (succeeded, failed or cancelled).
        for (int i = 0; i < 100 && (info == null || !info.getState().isFinished()); i++) {
            idle();
            Thread.sleep(50);
            info = workManager.getWorkInfoById(cleanup.getId()).get();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        // Once the file is deleted, fetching its metadata fails.
        assertFalse(video.getMetadata().isSuccessful());
    }
}
