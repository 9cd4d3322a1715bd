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
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.alravio.withu.R;
import com.alravio.withu.model.User;
import com.alravio.withu.modules.camera.CameraActivity;
import com.alravio.withu.modules.filepicker.FilePickerActivity;
import com.alravio.withu.services.Uploader;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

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

import app.dialog.GenericDialog;
import app.store.DataStore;
import app.ui.AppPrefs;

/** The signed-in user's own profile, opened as the drawer's profile entry opens it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private String uid;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void signedInWithAProfile() {
        new DataStore();   // points the store's statics at this test's application
        // WorkManager as its test helper builds it, running work at once on the calling thread.
        WorkManagerImpl.setDelegate(WorkManagerImplExtKt.createTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run)
                        .setDefaultProcessName(RuntimeEnvironment.getApplication().getPackageName()).build(),
                new WorkManagerTaskExecutor(Runnable::run)));
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@example.com", "secret12");
        idle();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> doc = new HashMap<>();
        doc.put("name", "Ana Lee");
        doc.put("email", "ana@example.com");
        doc.put("birthday", 631152000000L);
        doc.put("token", "ana-phone");
        FirebaseFirestore.getInstance().collection("users").document(uid).set(doc);
        new User(userDoc());   // kept locally, as sign-in keeps it
        AppPrefs.putStringPref("mineEmail", "ana@example.com");
    }

    private DocumentSnapshot userDoc() {
        Task<DocumentSnapshot> read = FirebaseFirestore.getInstance().collection("users").document(uid).get();
        idle();
        return read.getResult();
    }

    private ProfileActivity openProfile() {
        return Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("uid", uid)).setup().get();
    }

    /** Follows a screen the activity started for a result and hands its answer back. */
    private static <T extends Activity> T follow(Activity caller, Class<T> type) {
        Intent started = shadowOf(caller).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static void answer(Activity caller, Activity screen) {
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    private static void chooseGender(ProfileActivity profile, int option) {
        profile.findViewById(R.id.tv_gender).performClick();
        GenderSelectionActivity screen = follow(profile, GenderSelectionActivity.class);
        screen.findViewById(option).performClick();
        screen.findViewById(R.id.access_button).performClick();
        answer(profile, screen);
    }

    @Test
    public void genderChosenOnItsScreenIsShownAndSavedWithTheProfile() {
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.tv_gender).performClick();
        GenderSelectionActivity screen = follow(profile, GenderSelectionActivity.class);
        // Saving with no gender chosen is refused and the screen stays.
        screen.findViewById(R.id.access_button).performClick();
        assertFalse(screen.isFinishing());
        shadowOf(profile).getNextStartedActivityForResult();

        chooseGender(profile, R.id.ll_boy);
        assertEquals("Male", ((EditText) profile.findViewById(R.id.tv_gender)).getText().toString());
        assertEquals("Male", DataStore.getInstance().getUserByUid(uid).getGender());
        chooseGender(profile, R.id.ll_girl);
        assertEquals("Female", ((EditText) profile.findViewById(R.id.tv_gender)).getText().toString());

        profile.onBackPressed();
        idle();
        assertEquals("Female", userDoc().getString("gender"));
        assertTrue(profile.isFinishing());
    }

    @Test
    public void logOutBlanksThePushTokenOnTheServerThenSignsOut() {
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.tv_logout).performClick();
        ((GenericDialog) ShadowDialog.getLatestDialog()).cancelButton.performClick();
        idle();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("ana-phone", userDoc().getString("token"));

        profile.findViewById(R.id.tv_logout).performClick();
        ((GenericDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("", userDoc().getString("token"));
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
