/*
 * Runs the map screen for a signed-in, paired user on a test device without Google Play services,
 * and checks what happens to location sharing and to a location fix. The user, a partner with a
 * messaging token and the pairing preferences are set up first. Turning sharing on must fall back
 * to off. A fix handed to the screen's location callback must be shown as an address line and
 * saved locally, while nothing is relayed to the partner's token. For the test, outgoing
 * connections go through a proxy on a closed port, and the default proxy is restored afterwards.
 */
package com.alravio.withu.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alravio.withu.R;
import com.alravio.withu.model.User;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FcmRelay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.util.Collections;

import app.store.DataStore;
import app.ui.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    private ProxySelector systemProxies;

    /** The plus-code lookup goes to a closed local port, so the test stays off the network. */
    @Before
    public void refuseOutsideCalls() throws Exception {
        // Binding port 0 picks a free port; closing the socket leaves that port closed, so
        // connections through the proxy fail at once.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Kept so restore() can put the JVM-wide default back for the tests that follow.
        systemProxies = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("localhost", closedPort)));
    }

    @After
    public void restore() {
        ProxySelector.setDefault(systemProxies);
        // Pairs with FcmRelay.start() in the test, so a relay is not left running into the next
        // test.
        FcmRelay.stop();
    }

    @Test
    public void withoutPlayServicesSharingTurnsOffAndAFixIsSavedButNotSent() throws Exception {
        // Started so that any message sent to the partner would be kept under its token and could
        // be checked at the end.
        FcmRelay.start();
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the screen goes straight to the location client instead of asking
        // for permission.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@example.com", "secret-123");
        // Completes the sign-up so that getCurrentUser() below does not return null.
        shadowOf(Looper.getMainLooper()).idle();
        DataStore store = new DataStore();
        User me = new User();
        me.setEmail("ana@example.com");
        me.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
        User partner = new User();
        partner.setEmail("ben@example.com");
        partner.setUid("uid-ben");
        // This is the token the final assertion checks: a fix that had been sent would be kept
        // under it.
        partner.fcmToken = "token-ben";
        store.saveUser(me);
        store.saveUser(partner);
        AppPrefs.putBooleanPref("requestSent", true);
        AppPrefs.putBooleanPref("requestAccepted", true);
        AppPrefs.putBooleanPref("connection", true);
        AppPrefs.putStringPref("coupleRoomKey", "room-1");
        AppPrefs.putStringPref("partner_USER_ID", "uid-ben");
        AppPrefs.putIntPref("myPosition", 0);
        AppPrefs.putStringPref("partnerEmail", "ben@example.com");

        MapLocateActivity map = Robolectric.buildActivity(MapLocateActivity.class).setup().get();
        assertFalse(map.isFinishing());
        SwitchCompat share = map.findViewById(R.id.switch_location);
        share.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No Google Play services on this device: the location client can't connect, so sharing goes back off.
        assertFalse(share.isChecked());
        assertFalse(AppPrefs.getBooleanPref("share_location"));

        // A fix the fused location client would deliver is still saved and shown, but not sent.
        Location fix = new Location("fused");
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        // The callback is a private field, read by reflection so the test can deliver a fix as the
        // fused location client would.
        Field callback = MapLocateActivity.class.getDeclaredField("locationCallback");
        callback.setAccessible(true);
        ((LocationCallback) callback.get(map)).onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        TextView myAddress = map.findViewById(R.id.tv_my_address);
        // The address text is set only after the lookup finishes off the main thread. This loop
        // polls up to 100 times with 50 ms sleeps, about 5 seconds in all, idling the looper each
        // time so the posted update can run.
        for (int i = 0; i < 100 && !myAddress.getText().toString().startsWith("48.85660, 2.35220"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(myAddress.getText().toString().startsWith("48.85660, 2.35220"));
        // A new DataStore reads the saved user back, which shows the latitude was stored and not
        // only shown.
        assertEquals(48.8566, new DataStore().getUserByEmail("ana@example.com").getLatitude(), 1e-9);
        assertTrue(FcmRelay.kept("token-ben").isEmpty());
    }
}
