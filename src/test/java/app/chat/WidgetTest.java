/*
 * Checks that the couple-days home-screen widget counts the days since the anniversary stored in
 * the user's profile, and recounts when that profile document changes on the server. The profile
 * is written to Firestore, read back and turned into a User. A widget is then created through
 * Robolectric's widget manager and its text is read. Opening the profile screen attaches the
 * listener that carries the later update through to the widget.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.TextView;

import com.alravio.withu.R;
import com.alravio.withu.model.User;
import com.alravio.withu.ui.activities.ProfileActivity;
import com.alravio.withu.ui.widget.CoupleDaysWidget;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Steps back by calendar days from now, so the widget should count exactly the given number;
     * for example, daysAgo(100) should show "100".
     */
    private static long daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days);
        return c.getTimeInMillis();
    }

    @Test
    public void widgetCountFollowsTheAnniversaryInAProfileSnapshot() {
        String uid = SignedInCouple.start();
        Map<String, Object> me = new HashMap<>();
        me.put("name", "Ana Lee");
        me.put("email", "ana@example.com");
        me.put("anniversary", daysAgo(100));
        FirebaseFirestore.getInstance().collection("users").document(uid).set(me);
        // In this test, the widget's count of 100 follows from building a User out of the snapshot
        // read back from the server.
        new User(SignedInCouple.read("users/" + uid));

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int id = widgets.createWidget(CoupleDaysWidget.class, R.layout.app_widget_layout);
        assertEquals("100", ((TextView) widgets.getViewFor(id).findViewById(R.id.tv_daysCount)).getText().toString());

        // The own profile screen listens to the user's document, as the drawer opens it.
        Robolectric.buildActivity(ProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ProfileActivity.class).putExtra("uid", uid)).setup();
        // Lets the profile screen's listener attach before the update so the change reaches it;
        // the idle after the update delivers the new snapshot.
        SignedInCouple.idle();
        FirebaseFirestore.getInstance().collection("users").document(uid).update("anniversary", daysAgo(12));
        SignedInCouple.idle();

        assertEquals("12", ((TextView) widgets.getViewFor(id).findViewById(R.id.tv_daysCount)).getText().toString());
    }
}
