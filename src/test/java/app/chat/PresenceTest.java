/*
 * Checks that MainActivity writes presence to the Realtime Database only for subscribed users. A
 * subscribed user gets "online" under status/uid/state once the screen opens. After the database
 * goes offline, that state and the Firestore status/uid document both read "offline". open
 * rewrites the users document with the subscription flag and rebuilds the local User before each
 * launch, and status reads the state once.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.alravio.withu.model.User;
import com.alravio.withu.ui.activities.MainActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PresenceTest {

    private static Object status(String uid) {
        // An array lets the listener, an inner class, store the value. It stays null if no value
        // was delivered during the idle.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference("status/" + uid + "/state").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        SignedInCouple.idle();
        return value[0];
    }

    private static MainActivity open(String uid, boolean subscribed) throws InterruptedException {
        Map<String, Object> me = new HashMap<>();
        me.put("email", "ana@example.com");
        me.put("is_subscribed", subscribed);
        FirebaseFirestore.getInstance().collection("users").document(uid).set(me);
        new User(SignedInCouple.read("users/" + uid));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // setupPresence listens from a background task.
        for (int i = 0; i < 100 && subscribed && main.getConnectionListener() == null; i++) Thread.sleep(20);
        SignedInCouple.idle();
        return main;
    }

    @Test
    public void aSubscribedUserGoesOnlineThenOfflineOnDisconnectAFreeOneNot() throws Exception {
        String uid = SignedInCouple.start();
        open(uid, false);
        // The free user's launch is expected to leave no state at all.
        assertNull(status(uid));

        open(uid, true);
        assertEquals("online", status(uid));

        // Cutting the connection is expected to set the state to "offline" in both stores, as the
        // next two reads check.
        FirebaseDatabase.getInstance().goOffline();
        SignedInCouple.idle();
        assertEquals("offline", status(uid));
        assertEquals("offline", SignedInCouple.read("status/" + uid).getString("state"));
    }
}
