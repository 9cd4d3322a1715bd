package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.alravio.withu.model.Event;
import com.alravio.withu.ui.activities.EditEventActivity;
import com.alravio.withu.ui.activities.MainActivity;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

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

    /** The calendar's add button, its dialog filled in and saved. */
    private EventDialog addThroughTheDialog(String title, String note) {
        today.addEventImg.performClick();
        EventDialog dialog = (EventDialog) ShadowDialog.getLatestDialog();
        dialog.titleInput.setText(title);
        dialog.noteInput.setText(note);
        dialog.accessButton.performClick();
        SignedInCouple.idle();
        return dialog;
    }

    @Test
    public void anEventAddedTodayIsStoredSentToFirestoreAndShown() {
        assertTrue(today.events.isEmpty());
        EventDialog dialog = addThroughTheDialog("Dinner at eight", "Book a table");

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
    public void anEventEditedFromItsRowIsUpdatedEverywhere() {
        addThroughTheDialog("Dinner at eight", "");

        // A long press on the row offers edit (0) and delete (1).
        View row = today.eventsRecyclerView.getChildAt(0);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        today.eventsRecyclerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        options.getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<EditEventActivity> editor = Robolectric.buildActivity(EditEventActivity.class, started.intent);
        shadowOf(editor.get()).setIsTaskRoot(false); // opened over the calendar, not a task of its own
        EditEventActivity edit = editor.setup().get();
        edit.titleInput.setText("Dinner at nine");
        edit.accessButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(edit.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        SignedInCouple.idle();

        String key = today.events.get(0).getKey();
        assertEquals("Dinner at nine", SignedInCouple.read("events/" + key).getString("e_title"));
        assertEquals("Dinner at nine", today.events.get(0).getContent());
        assertEquals("Dinner at nine", DataStore.boxStore.boxFor(Event.class).getAll().get(0).getContent());
    }

    @Test
    public void anEventWithoutATitleIsNotSaved() {
        EventDialog dialog = addThroughTheDialog("", "Book a table");

        assertTrue(dialog.isShowing());
        assertTrue(DataStore.boxStore.boxFor(Event.class).getAll().isEmpty());
        assertTrue(today.events.isEmpty());
    }
}
