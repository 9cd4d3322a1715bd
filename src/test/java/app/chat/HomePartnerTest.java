/*
 * Exercises MainActivity's Home screen as Ana, already paired with Ben: the connection screen's
 * share link, Ben's name and mood, her own mood, the start date and Ben's picture. setUp reuses
 * HomeTest's couple, writes Ben's profile document locally and starts the relay, so pushes to
 * Ben's token are kept. Each test opens a fresh MainActivity and acts on views reached through the
 * fragment tagged Home. It then checks stored documents, prefs, relay payloads or what was
 * started.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alravio.withu.R;
import com.alravio.withu.modules.filepicker.FilePickerActivity;
import com.alravio.withu.ui.activities.MainActivity;
import com.alravio.withu.ui.activities.ProfileActivity;
import com.alravio.withu.ui.activities.UploadMediaActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FcmRelay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ui.AppPrefs;

/** Home and pairing as a paired user (Ana) reaches them; Ben, her partner, has no picture. */
@RunWith(RobolectricTestRunner.class)
public class HomePartnerTest {

    /**
     * Ana's user id, the key of her users and events documents.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        new HomeTest().connectedCouple();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Ben starts as "Ben Stone" with mood 7; tests that need other values rewrite his
        // document.
        partner("Ben Stone", 7);
        FcmRelay.start();
    }

    @After
    public void tearDown() {
        FcmRelay.stop();
    }

    /** Ben's users document as his device last wrote it, kept locally. */
    private static void partner(String name, long mood) {
        Map<String, Object> doc = new HashMap<>();
        doc.put("name", name);
        doc.put("email", "ben@example.com");
        doc.put("gender", "Male");
        doc.put("_mood", mood);
        doc.put("token", "ben-tablet");
        HomeTest.profile("uid-ben", doc);
    }

    /**
     * Idling after setup lets the activity's loading finish before a test reads views.
     */
    private static MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignedInCouple.idle();
        return main;
    }

    /**
     * requireView throws when the Home fragment has no view, so a test fails at once if Home is
     * not showing.
     */
    private static View homeView(MainActivity main, int id) {
        return ((HomeFragment) main.getSupportFragmentManager().findFragmentByTag("Home")).requireView().findViewById(id);
    }

    /**
     * With connection and request both cleared, the connection screen is shown. Its share button
     * starts nothing until app/info holds a link, then offers a send intent carrying that link.
     */
    @Test
    public void connectionScreenSharesTheLinkOfTheAppInfo() {
        AppPrefs.putBooleanPref("connection", false);
        AppPrefs.putBooleanPref("requestSent", false);
        MainActivity main = open();
        main.findViewById(R.id.iv_inst_01_container).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());   // no app/info yet: nothing to share

        for (String link : new String[]{"https://example.com/withu", "https://example.org/get"}) {
            FirebaseFirestore.getInstance().collection("app").document("info").set(Collections.singletonMap("app_link", link));
            // Each link is checked on a screen opened after the link is written.
            main = open();
            main.findViewById(R.id.iv_inst_01_container).performClick();
            Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(link));
        }
    }

    /**
     * Each case is name, mood, expected text. "Ben Stone" shows "Ben", a single word shows whole,
     * and " Ben", whose text before the first space is empty, falls back to "Your partner". The
     * mood picture must be the drawable named mood_ plus the mood number.
     */
    @Test
    public void partnerWithoutPictureShowsFirstNameAndMood() {
        String[][] cases = {{"Ben Stone", "7", "Ben"}, {"Benny", "2", "Benny"}, {" Ben", "3", "Your partner"}};
        for (String[] c : cases) {
            partner(c[0], Long.parseLong(c[1]));
            MainActivity main = open();
            assertEquals(c[2], ((TextView) homeView(main, R.id.tv_partner_mood)).getText().toString());
            int icon = main.getResources().getIdentifier("mood_" + c[1], "drawable", main.getPackageName());
            assertEquals(icon, shadowOf(((ImageView) homeView(main, R.id.mood_img)).getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * Picking mood 3 and then mood 7 must save each to Ana's users document and push it to Ben's
     * token, with his email as current_partner_email.
     */
    @Test
    public void myMoodIsKeptAndPushedToThePartner() throws Exception {
        MainActivity main = open();
        int sent = FcmRelay.kept("ben-tablet").size();
        for (int mood : new int[]{3, 7}) {
            homeView(main, R.id.pointer_image).performClick();
            RecyclerView moods = (RecyclerView) homeView(main, R.id.mood_recycler);
            // Positions are 0-based and moods start at 1, so mood 3 is position 2. Measuring and
            // laying out the list at 400 by 1200 creates its rows, since
            // findViewHolderForAdapterPosition returns null for rows not laid out.
            moods.scrollToPosition(mood - 1);
            moods.measure(0, 0);
            moods.layout(0, 0, 400, 1200);
            moods.findViewHolderForAdapterPosition(mood - 1).itemView.findViewById(R.id.mood_img).performClick();
            SignedInCouple.idle();
            assertEquals(mood, SignedInCouple.read("users/" + uid).getLong("_mood").intValue());
            List<Map<String, String>> pushed = FcmRelay.kept("ben-tablet");
            // The push arrives after the click returns, so this waits up to 100 rounds of 50 ms
            // for the count to grow beyond what was kept before this pick.
            for (int i = 0; i < 100 && pushed.size() <= sent; i++) {
                Thread.sleep(50);
                pushed = FcmRelay.kept("ben-tablet");
            }
            Map<String, String> last = pushed.get(pushed.size() - 1);
            assertEquals(String.valueOf(mood), last.get("_mood"));
            assertEquals("ben@example.com", last.get("current_partner_email"));
            sent = pushed.size();
        }
        // Home opened again shows the mood kept last.
        assertEquals("Tired", ((TextView) homeView(open(), R.id.tv_my_mood)).getText().toString());
    }

    /**
     * Ana picks a start date 30 days back from Home. It is saved as anniversary on her document
     * and copied into an events document, and Home switches from the date input to the day count.
     * Moving it 10 more days back from the profile screen must then show 40 on Home.
     */
    @Test
    public void startDateSetFromHomeIsSavedCountedAndMadeAnEvent() throws Exception {
        Map<String, Object> me = new HashMap<>();
        me.put("name", "Ana Lee");
        me.put("email", "ana@example.com");
        me.put("gender", "Female");
        me.put("birthday", 631152000000L);
        HomeTest.profile(uid, me);
        MainActivity main = open();
        homeView(main, R.id.tv_anni_date_input).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker must not allow future dates.
        assertTrue(picker.getDatePicker().getMaxDate() <= System.currentTimeMillis());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -30);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInCouple.idle();

        // GregorianCalendar given only a date yields that day's local midnight, the value the
        // store is expected to hold.
        long chosen = new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).getTimeInMillis();
        assertEquals(chosen, (long) SignedInCouple.read("users/" + uid).getLong("anniversary"));
        // The events document is polled for up to 5 s, as it may land after the users document.
        for (int i = 0; i < 100 && !SignedInCouple.read("events/" + uid + "_anniversary").exists(); i++) Thread.sleep(50);
        assertEquals(chosen, (long) SignedInCouple.read("events/" + uid + "_anniversary").getLong("eDate"));
        assertEquals(View.VISIBLE, homeView(main, R.id.days_container).getVisibility());
        assertEquals(View.GONE, homeView(main, R.id.date_input_container).getVisibility());

        // The other way in: my profile, whose result brings Home up to date.
        homeView(main, R.id.me_card_container).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ProfileActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<ProfileActivity> opened = Robolectric.buildActivity(ProfileActivity.class, started.intent);
        shadowOf(opened.get()).setIsTaskRoot(false);   // opened over Home
        ProfileActivity profile = opened.setup().get();
        profile.findViewById(R.id.tv_anni_date).performClick();
        DatePickerDialog profilePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // 30 days back plus 10 more, so Home must count 40.
        day.add(Calendar.DAY_OF_YEAR, -10);
        profilePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        profilePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Leaving the profile sets its result, which is then handed to Home by hand.
        profile.onBackPressed();
        SignedInCouple.idle();
        shadowOf(main).receiveResult(started.intent, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        SignedInCouple.idle();
        assertEquals("40", ((TextView) homeView(main, R.id.tv_days_count)).getText().toString());
    }

    /**
     * Choosing gallery for Ben's picture opens the file picker. The chosen photo passes through
     * the preview and is saved as a file named by partnerDP, and choosing remove then clears that
     * pref.
     */
    @Test
    public void partnerPictureTakenFromTheGalleryThenRemoved() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ben.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MainActivity main = open();
        homeView(main, R.id.user_profile_image_you).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);   // gallery
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(FilePickerActivity.class.getName(), pick.getComponent().getClassName());
        // Returns the picker's result directly: a SELECTED_PHOTOS list holding the one photo path.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        Intent preview = shadowOf(main).getNextStartedActivity();
        UploadMediaActivity upload = Robolectric.buildActivity(UploadMediaActivity.class, preview).setup().get();
        upload.findViewById(R.id.send_btn).performClick();
        shadowOf(main).receiveResult(preview, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());

        assertTrue(new File(AppPrefs.getStringPrefOrNull("partnerDP")).exists());
        assertNull(AppPrefs.getStringPrefOrNull("home_wallpaper"));   // the pick is not the wallpaper

        homeView(main, R.id.user_profile_image_you).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);   // remove
        assertNull(AppPrefs.getStringPrefOrNull("partnerDP"));
    }
}
