package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alravio.withu.model.Event;
import com.alravio.withu.ui.activities.MainActivity;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.dialog.EventDialog;
import app.store.DataStore;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    private String uid;
    private MainActivity main;
    private TodayFragment today;

    @Before
    public void calendarOfASignedInCouple() {
        uid = SignedInCouple.start();
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("key", "Calendar")).setup().get();
        SignedInCouple.idle();
        today = (TodayFragment) main.getSupportFragmentManager().findFragmentByTag("Calendar");
    }

    @Test
    public void anEventAddedTodayIsStoredSentToFirestoreAndShown() {
        assertTrue(today.events.isEmpty());
        today.addEventImg.performClick();
        EventDialog dialog = (EventDialog) ShadowDialog.getLatestDialog();
        dialog.titleInput.setText("Dinner at eight");
        dialog.noteInput.setText("Book a table");
        dialog.accessButton.performClick();
        SignedInCouple.idle();

        List<Event> stored = DataStore.boxStore.boxFor(Event.class).getAll();
        assertEquals(1, stored.size());
        Event event = stored.get(0);
        assertEquals("Dinner at eight", event.getContent());
        assertEquals("Book a table", event.getSubContent());
        assertEquals(uid, event.getUserID());
        DocumentSnapshot doc = SignedInCouple.read("events/" + event.getKey());
        assertEquals("Dinner at eight", doc.getString("e_title"));
        assertEquals("Book a table", doc.getString("sContent"));
        assertEquals(uid, doc.getString("uid"));
        assertEquals(event.geteDate(), (long) doc.getLong("eDate"));
        assertTrue(!dialog.isShowing());
        assertEquals(1, today.events.size());
        assertEquals(event.getKey(), today.events.get(0).getKey());
        assertEquals(1, today.eventsAdapter.getItemCount());
    }

    @Test
    public void anEventWithoutATitleIsNotSaved() {
        today.addEventImg.performClick();
        EventDialog dialog = (EventDialog) ShadowDialog.getLatestDialog();
        dialog.accessButton.performClick();
        SignedInCouple.idle();

        assertTrue(dialog.isShowing());
        assertTrue(DataStore.boxStore.boxFor(Event.class).getAll().isEmpty());
        assertTrue(today.events.isEmpty());
    }
}
