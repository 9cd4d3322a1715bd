/*
 * Tests the calendar screen of a signed-in couple: events added through the add dialog, edited or
 * moved in the edit screen, written by the partner's device, or restored on a new device.
 * SignedInCouple.start, run before each test, sets up the couple and returns the user's uid;
 * openCalendar then opens the main activity on the fragment tagged "Calendar". Checks read the
 * three places an event lives: the local store via DataStore.boxStore, the Firestore documents
 * under "events" and "couples/room-1/events", and the fragment's events list behind the day's
 * rows. SignedInCouple.idle and until let listeners and other threads deliver before each check.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.alravio.withu.model.Event;
import com.alravio.withu.modules.compactcalendarview.CompactCalendarView;
import com.alravio.withu.ui.activities.EditEventActivity;
import com.alravio.withu.ui.activities.MainActivity;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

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

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.dialog.EventDialog;
import app.store.DataStore;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /**
     * The signed-in user's uid, expected as owner of events the dialog adds.
     */
    private String uid;
    private MainActivity main;
    private TodayFragment today;

    @Before
    public void aSignedInCouple() {
        uid = SignedInCouple.start();
    }

    private void openCalendar() {
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("key", "Calendar")).setup().get();
        SignedInCouple.idle();
        today = (TodayFragment) main.getSupportFragmentManager().findFragmentByTag("Calendar");
    }

    /** The calendar's add button, its dialog filled in (the day picked, when given) and saved. */
    private EventDialog addThroughTheDialog(String title, String note) {
        // With no day given, the dialog keeps its own date.
        return addThroughTheDialog(title, note, null);
    }

    private EventDialog addThroughTheDialog(String title, String note, Calendar day) {
        today.addEventImg.performClick();
        EventDialog dialog = (EventDialog) ShadowDialog.getLatestDialog();
        if (day != null) {
            dialog.insertDateButton.performClick();
            // The picker's chosen date is applied by its positive button; idling runs the callback
            // that sets the dialog's date.
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            SignedInCouple.idle();
        }
        dialog.titleInput.setText(title);
        dialog.noteInput.setText(note);
        // The access button saves; the dialog is returned so callers can check whether it closed.
        dialog.accessButton.performClick();
        SignedInCouple.idle();
        return dialog;
    }

    /** Another device's write of an event, with the fields the add dialog writes. */
    private static void writeEvent(String path, String key, String owner, String title, Calendar when) {
        Map<String, Object> event = new HashMap<>();
        event.put("e_title", title);
        event.put("uid", owner);
        event.put("eType", 0);
        event.put("eDate", when.getTimeInMillis());
        // The server timestamp is filled in by Firestore when the write is applied.
        event.put("time", FieldValue.serverTimestamp());
        // set replaces the whole document under that key, so writing the same key again changes
        // the existing event instead of adding one.
        FirebaseFirestore.getInstance().collection(path).document(key).set(event);
    }

    /** Runs the main looper (and lets work on other threads go on) until done. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds, each advancing the looper clock 100 ms and sleeping 25 ms; unlike
        // await it does not fail when done never holds, leaving that to the caller's assertions.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        SignedInCouple.idle();
    }

    private String titleShown(int index) {
        return today.events.get(index).getContent();
    }

    @Test
    public void aNewDeviceRestoresTheCouplesEventsAndATappedDayShowsItsOwn() throws Exception {
        Calendar now = Calendar.getInstance();
        Calendar otherDay = (Calendar) now.clone();
        // Seven days forward in the first half of the month and back in the second keeps otherDay
        // in the same month, so the month shown has its cell. Example: the 20th gives the 13th;
        // the 14th gives the 21st.
        otherDay.add(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH) <= 14 ? 7 : -7);
        // The couple's copy, as the earlier device left it: Ana's dinner today, Ben's cinema.
        writeEvent("couples/room-1/events", "ev-dinner", uid, "Dinner", now);
        writeEvent("couples/room-1/events", "ev-cinema", "uid-ben", "Cinema", otherDay);
        openCalendar();
        until(() -> !today.events.isEmpty()); // the restore's completion reloads the day

        // Both events are restored locally, but only today's is listed.
        assertEquals(2, DataStore.boxStore.boxFor(Event.class).getAll().size());
        assertEquals(1, today.events.size());
        assertEquals("Dinner", titleShown(0));

        // A tap on the other day's cell: a title row and a weekday row, then the weeks.
        CompactCalendarView month = today.compactCalendarView;
        // Days fill cells from the month's first column. Example: a month starting in column 3
        // puts day 13 in cell 12 + 3 = 15.
        int cell = otherDay.get(Calendar.DAY_OF_MONTH) - 1 + month.controller.firstDayColumn();
        // The height is split into eight rows, title and weekdays then six weeks, so week row r is
        // centred at r + 2.5 rows. Example: cell 15 is column 1, row 2, so x = 1.5/7 of the width
        // and y = 4.5/8 of the height.
        float x = (cell % 7 + 0.5f) * month.getWidth() / 7, y = (cell / 7 + 2.5f) * month.getHeight() / 8;
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // An UP 50 ms after DOWN at the same point makes a tap.
        month.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        SignedInCouple.idle();

        // The date label follows the tapped day.
        assertEquals(today.dateFormat.format(otherDay.getTime()), today.datePickerText.getText().toString());
        assertEquals(1, today.events.size());
        assertEquals("Cinema", titleShown(0));
    }

    @Test
    public void anEventForAnotherDayIsShownOnThatDayAndKeptForTheCouple() {
        openCalendar();
        Calendar concertDay = Calendar.getInstance();
        concertDay.add(Calendar.DAY_OF_MONTH, 3);
        addThroughTheDialog("Concert", "", concertDay);

        assertEquals(today.dateFormat.format(concertDay.getTime()), today.datePickerText.getText().toString());
        assertEquals(1, today.events.size());
        assertEquals("Concert", titleShown(0));
        String key = today.events.get(0).getKey();
        // The event is stored under the couple's path with the key the list holds.
        assertEquals("Concert", SignedInCouple.read("couples/room-1/events/" + key).getString("e_title"));
    }

    @Test
    public void thePartnersEventsArriveLiveAndTheirRemindersAreShown() throws Exception {
        openCalendar();
        Calendar soon = Calendar.getInstance();
        // Due in three seconds, so both reminders fire within until's wait.
        soon.add(Calendar.SECOND, 3);
        // Ben's phone adds two events in a row, both due in a few seconds.
        writeEvent("events", "ev-picnic", "uid-ben", "Picnic", soon);
        writeEvent("events", "ev-call", "uid-ben", "Call mum", soon);
        SignedInCouple.idle();

        assertEquals(2, today.events.size());
        // With equal dates, the event written second comes first in the list.
        assertEquals("Call mum", titleShown(0));
        assertEquals("Picnic", titleShown(1));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> shadowOf(notifications).getAllNotifications().size() == 2);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(2, shown.size());
        assertTrue(shown.stream().anyMatch(n -> "Picnic".equals(n.extras.getString(Notification.EXTRA_TITLE))));
    }

    @Test
    public void anEventThePartnerMovesToAnotherDayLeavesTodaysList() {
        openCalendar();
        writeEvent("events", "ev-picnic", "uid-ben", "Picnic", Calendar.getInstance());
        SignedInCouple.idle();
        assertEquals(1, today.events.size());

        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 3);
        // The same key replaces the picnic document with a date three days out.
        writeEvent("events", "ev-picnic", "uid-ben", "Picnic", later);
        SignedInCouple.idle();

        // Today's list drops the moved event instead of keeping its row.
        assertTrue(today.events.isEmpty());
    }

    @Test
    public void anEventAddedTodayIsStoredSentToFirestoreAndShown() {
        openCalendar();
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
        // Firestore names differ from the model: e_title holds the content and sContent the sub
        // content.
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
        openCalendar();
        addThroughTheDialog("Dinner at eight", "");

        // A long press on the row offers edit (0) and delete (1).
        View row = today.eventsRecyclerView.getChildAt(0);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        today.eventsRecyclerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        options.getListView().performItemClick(null, 0, 0);
        // The editor was started for a result, so the test builds it from that intent and hands
        // the result back by hand, as the system would.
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
        // The edit reaches both the events collection and the couple's copy.
        assertEquals("Dinner at nine", SignedInCouple.read("couples/room-1/events/" + key).getString("e_title"));
        assertEquals("Dinner at nine", today.events.get(0).getContent());
        assertEquals("Dinner at nine", DataStore.boxStore.boxFor(Event.class).getAll().get(0).getContent());
    }

    @Test
    public void anEventMovedToAnotherDayInTheEditorKeepsItsTime() {
        openCalendar();
        addThroughTheDialog("Dinner at eight", "");
        Calendar before = Calendar.getInstance();
        // The saved date is kept so hour and minute can be compared after the move.
        before.setTimeInMillis(DataStore.boxStore.boxFor(Event.class).getAll().get(0).geteDate());

        View row = today.eventsRecyclerView.getChildAt(0);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        today.eventsRecyclerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ActivityController<EditEventActivity> editor = Robolectric.buildActivity(EditEventActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent);
        shadowOf(editor.get()).setIsTaskRoot(false);
        EditEventActivity edit = editor.setup().get();
        // The dinner moves to the next day; its time stays.
        Calendar nextDay = (Calendar) before.clone();
        nextDay.add(Calendar.DAY_OF_MONTH, 1);
        edit.dateButton.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(nextDay.get(Calendar.YEAR), nextDay.get(Calendar.MONTH), nextDay.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInCouple.idle();
        edit.accessButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        Calendar after = Calendar.getInstance();
        // The date checked is the one written to Firestore, not the local copy.
        after.setTimeInMillis(SignedInCouple.read("events/" + edit.event.getKey()).getLong("eDate"));
        assertEquals(nextDay.get(Calendar.DAY_OF_MONTH), after.get(Calendar.DAY_OF_MONTH));
        assertEquals(before.get(Calendar.HOUR_OF_DAY), after.get(Calendar.HOUR_OF_DAY));
        assertEquals(before.get(Calendar.MINUTE), after.get(Calendar.MINUTE));
    }

    @Test
    public void anEventWithoutATitleIsNotSaved() {
        openCalendar();
        EventDialog dialog = addThroughTheDialog("", "Book a table");

        // Without a title the dialog stays open and nothing is stored or listed.
        assertTrue(dialog.isShowing());
        assertTrue(DataStore.boxStore.boxFor(Event.class).getAll().isEmpty());
        assertTrue(today.events.isEmpty());
    }
}
