/*
 * Drives the login screen under Robolectric through submit, which builds the activity, selects the
 * second tab when registering, fills in email and password and presses the access button. A shadow
 * reports Google Play services as available, and the Facebook SDK starts with an executor that
 * drops its background tasks. The tests check the users document written on registration, the push
 * token stored in it, the saved email pref, and which screen opens next. Registering opens the
 * first-run profile, a correct sign-in opens the main screen, and a wrong password opens nothing.
 */
package com.alravio.withu.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alravio.withu.R;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import app.ui.AppPrefs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignInTest.PlayServicesPresent.class)
public class SignInTest {

    /** The phone has Google Play services, which the sign-in screen requires before it wires its buttons. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        /**
         * Returns SUCCESS for every context, so any availability check passes.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Before
    public void startFacebookSdk() {
        // Android runs the manifest's FacebookInitProvider at start; its background work (Graph API
        // calls) is not run here, as there is no network.
        FacebookSdk.setExecutor(task -> { });
        // The executor is set first, so any task the provider's start-up hands to the SDK executor
        // is dropped.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
    }

    private static void idle() {
        // Repeats the idle five times so work posted back to the main thread between passes also
        // runs.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Static so RegisterTest can reuse it. The activity is returned so callers can inspect its
     * views and the next activity it started.
     */
    static LoginActivity submit(String email, String password, boolean register) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (register) {
            ((TabLayout) login.findViewById(R.id.tabs)).getTabAt(1).select();
        }
        ((EditText) login.findViewById(R.id.textInputEditTextEmail)).setText(email);
        ((EditText) login.findViewById(R.id.textInputEditTextPassword)).setText(password);
        login.findViewById(R.id.access_button).performClick();
        idle();
        return login;
    }

    private static DocumentSnapshot userDoc(String uid) {
        com.google.android.gms.tasks.Task<DocumentSnapshot> task =
                FirebaseFirestore.getInstance().collection("users").document(uid).get();
        idle();
        // Task.getResult throws if the read has not completed during the idle.
        return task.getResult();
    }

    @Test
    public void newAccountGetsItsUserDocumentAndGoesOnToTheFirstRunProfile() {
        LoginActivity login = submit("ana@example.com", "secret12", true);

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DocumentSnapshot doc = userDoc(uid);
        assertEquals("ana@example.com", doc.getString("email"));
        assertEquals("available", doc.getString("availability"));
        // The stored token must equal the one FirebaseMessaging reports.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), doc.getString("token"));
        assertEquals("ana@example.com", AppPrefs.getStringPref("mineEmail"));

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(uid, next.getStringExtra("uid"));
        // The profile screen is opened for the new uid with first_run set to true.
        assertTrue(next.getBooleanExtra("first_run", false));
    }

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneOpensTheMainScreen() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // The account and its users document are created and then signed out, so the screen has to
        // sign in and not register.
        auth.createUserWithEmailAndPassword("bo@example.com", "right123");
        idle();
        String uid = auth.getCurrentUser().getUid();
        Map<String, Object> profile = new HashMap<>();
        profile.put("email", "bo@example.com");
        profile.put("gender", "male");
        profile.put("name", "Bo");
        FirebaseFirestore.getInstance().collection("users").document(uid).set(profile);
        auth.signOut();
        idle();

        LoginActivity refused = submit("bo@example.com", "wrong123", false);
        assertNull(auth.getCurrentUser());
        assertNotNull(((TextInputLayout) refused.findViewById(R.id.textInputLayoutPassword)).getError());
        // A refused attempt starts no other screen.
        assertNull(shadowOf(refused).getNextStartedActivity());

        LoginActivity accepted = submit("bo@example.com", "right123", false);
        assertEquals(uid, auth.getCurrentUser().getUid());
        Intent next = shadowOf(accepted).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The main screen opens with "Connection" under the "key" extra, and the login screen
        // finishes.
        assertEquals("Connection", next.getStringExtra("key"));
        assertTrue(accepted.isFinishing());
        assertEquals("bo@example.com", AppPrefs.getStringPref("mineEmail"));
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), userDoc(uid).getString("token"));
    }

    @Test
    public void profileWithItsPhotosAsOneTextSignsInToTheMainScreen() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword("cy@example.com", "right123");
        idle();
        String uid = auth.getCurrentUser().getUid();
        Map<String, Object> profile = new HashMap<>();
        profile.put("email", "cy@example.com");
        profile.put("gender", "female");
        profile.put("name", "Cy");
        // The photos arrive as two URLs in one comma-separated string, and sign-in must still
        // reach the main screen.
        profile.put("photo_csv", "https://example.com/a.jpg,https://example.com/b.jpg");
        FirebaseFirestore.getInstance().collection("users").document(uid).set(profile);
        auth.signOut();
        idle();

        LoginActivity accepted = submit("cy@example.com", "right123", false);
        Intent next = shadowOf(accepted).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(accepted.isFinishing());
    }
}
