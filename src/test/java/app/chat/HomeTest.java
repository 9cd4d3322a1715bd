/*
 * Checks that the home screen of a connected couple shows the partner's first name and the number
 * of days since the anniversary. The @Before step signs in through SignedInCouple and writes both
 * users documents through profile, which turns each into a local User. The partner's picture is
 * uploaded to Storage first, so its download URL can go into the partner document. The test then
 * opens MainActivity and reads two text views of the fragment tagged "Home".
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;


import com.alravio.withu.R;
import com.alravio.withu.model.User;
import com.alravio.withu.ui.activities.MainActivity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import app.ui.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Runs every task queued on the main looper, where the Firebase tasks of these tests complete.
     * Task.getResult throws while a task is still incomplete, so each read idles first.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** users/uid as sign-up and the profile screen leave it, kept locally as sign-in and pairing do. */
    static void profile(String uid, Map<String, Object> doc) {
        FirebaseFirestore.getInstance().collection("users").document(uid).set(doc);
        Task<DocumentSnapshot> read = FirebaseFirestore.getInstance().collection("users").document(uid).get();
        idle();
        new User(read.getResult());
    }

    @Before
    public void connectedCouple() {
        String uid = SignedInCouple.start();
        AppPrefs.putIntPref("myPosition", 1);
        Calendar together = Calendar.getInstance();
        // Dates the anniversary 100 calendar days back, which is the "100" the test expects the
        // days counter to show.
        together.add(Calendar.DAY_OF_YEAR, -100);
        Map<String, Object> me = new HashMap<>();
        me.put("name", "Ana Lee");
        me.put("email", "ana@example.com");
        me.put("gender", "Female");
        me.put("anniversary", together.getTimeInMillis());
        profile(uid, me);

        StorageReference picture = FirebaseStorage.getInstance().getReference().child("users/uid-ben/images/dp.png");
        // The bytes are uploaded and idled before getDownloadUrl is called, so the object exists
        // when its URL is asked for.
        picture.putBytes(new byte[]{1, 2, 3});
        idle();
        Task<Uri> dp = picture.getDownloadUrl();
        idle();
        Map<String, Object> partner = new HashMap<>();
        partner.put("name", "Ben Stone");
        partner.put("email", "ben@example.com");
        partner.put("gender", "Male");
        partner.put("dp", dp.getResult().toString());
        profile("uid-ben", partner);
    }

    @Test
    public void homeShowsThePartnersNameAndTheDaysTogether() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        idle();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("Home");

        // The partner's stored name has two words, and only the first is expected in this view.
        assertEquals("Ben", ((TextView) home.requireView().findViewById(R.id.tv_partner_mood)).getText().toString());
        assertEquals("100", ((TextView) home.requireView().findViewById(R.id.tv_days_count)).getText().toString());
    }
}
