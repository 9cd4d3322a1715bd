/*
 * Checks that a password registered on the sign-up tab is matched case-sensitively at sign-in. The
 * account is registered and signed out, then a lower-case attempt is refused with an error on the
 * password field, and the exact password signs back in as the same uid. The Play services shadow,
 * the Facebook setup and the submit helper all come from SignInTest.
 */
package com.alravio.withu.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.alravio.withu.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignInTest.PlayServicesPresent.class)
public class RegisterTest {

    @Before
    public void startFacebookSdk() {
        // Runs SignInTest's setup on a new instance of it, since this class does not extend it.
        new SignInTest().startFacebookSdk();
    }

    @Test
    public void passwordWithCapitalsRegisteredOnTheSignUpTabLogsInAsTyped() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        SignInTest.submit("cara@example.com", "MixedCase77", true);
        String uid = auth.getCurrentUser().getUid();
        auth.signOut();

        LoginActivity refused = SignInTest.submit("cara@example.com", "mixedcase77", false);
        assertNull(auth.getCurrentUser());
        assertNotNull(((TextInputLayout) refused.findViewById(R.id.textInputLayoutPassword)).getError());

        SignInTest.submit("cara@example.com", "MixedCase77", false);
        assertEquals(uid, auth.getCurrentUser().getUid());
    }
}
