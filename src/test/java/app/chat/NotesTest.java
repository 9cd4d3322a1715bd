/*
 * Tests the notes feature through its screens: a note created from the Notes tab, a new note left
 * blank, notes the partner's account adds or deletes in Firestore, and a pull to refresh on an
 * empty list. Each test signs in through SignedInCouple. Most open MainActivity with the "key"
 * extra set to "Notes" to get the NoteListFragment, and they flush pending work with
 * SignedInCouple.idle after every change. The notepad's content comes back from its WebView page,
 * so a save is a click on the save view followed by pageReturnsHtml, in that order.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alravio.withu.R;
import com.alravio.withu.model.Note;
import com.alravio.withu.ui.activities.MainActivity;
import com.alravio.withu.ui.activities.NotepadActivity;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import app.adapters.NoteAdapter;
import app.store.DataStore;
import app.ui.AppPrefs;
import editor.NotepadDialog;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /**
     * The signed-in account's uid, set before each test and compared with the owner stored on a
     * new note.
     */
    private String uid;

    @Before
    public void signedInCouple() {
        uid = SignedInCouple.start();
    }

    /** Returns the editor's page reply, as the WebView's "MRichEditor" bridge delivers it. */
    private static void pageReturnsHtml(NotepadActivity notepad, String html) {
        WebView webView = notepad.findViewById(R.id.wv_container);
        ((NotepadDialog) shadowOf(webView).getJavascriptInterface("MRichEditor")).returnHtml(html);
        SignedInCouple.idle();
    }

    @Test
    public void aNewNoteIsStoredSentToFirestoreAndListed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("key", "Notes")).setup().get();
        SignedInCouple.idle();
        NoteListFragment list = (NoteListFragment) main.getSupportFragmentManager().findFragmentByTag("Notes");
        assertTrue(list.notes.isEmpty());

        list.addButton.performClick();
        // Robolectric records the activity the add button started for a result without launching
        // it, so the test builds NotepadActivity itself from that same intent.
        Intent editor = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(NotepadActivity.class.getName(), editor.getComponent().getClassName());
        NotepadActivity notepad = Robolectric.buildActivity(NotepadActivity.class, editor).setup().get();
        ((EditText) notepad.findViewById(R.id.textInputEditTextTitle)).setText("Trip");
        notepad.findViewById(R.id.tv_save).performClick();
        pageReturnsHtml(notepad, "<p>Pack the tent</p>");

        // The key the notepad gave the note is checked in three places: the DataStore, the
        // top-level notes collection and the copy under couples/room-1/notes.
        String key = notepad.getNote().getKey();
        Note stored = DataStore.getInstance().getNoteByKey(key);
        assertEquals("Trip", stored.getTitle());
        assertEquals("<p>Pack the tent</p>", stored.getContent());
        assertEquals(uid, stored.getUserID());
        DocumentSnapshot doc = SignedInCouple.read("notes/" + key);
        assertEquals("Trip", doc.getString("note_title"));
        assertEquals(uid, doc.getString("uid"));
        assertTrue(SignedInCouple.read("couples/room-1/notes/" + key).exists());
        assertEquals(1, list.notes.size());
        assertEquals(key, list.notes.get(0).getKey());
        assertEquals("Trip", list.notes.get(0).getTitle());
    }

    @Test
    public void aNewNoteLeftBlankIsNotKept() {
        // The "_edit_type" extra set to "new" opens an empty editor without going through the main
        // screen.
        Intent editor = new Intent(RuntimeEnvironment.getApplication(), NotepadActivity.class).putExtra("_edit_type", "new");
        NotepadActivity notepad = Robolectric.buildActivity(NotepadActivity.class, editor).setup().get();
        notepad.findViewById(R.id.tv_save).performClick();
        // Content that is only a space inside a paragraph counts as blank. A key is still
        // assigned, yet neither the DataStore nor Firestore keeps the note.
        pageReturnsHtml(notepad, "<p> </p>");

        String key = notepad.getNote().getKey();
        assertNotNull(key);
        assertNull(DataStore.getInstance().getNoteByKey(key));
        assertTrue(!SignedInCouple.read("notes/" + key).exists());
    }

    @Test
    public void aNoteWithoutTextTakingADeletedNotesRowShowsNoneOfItsText() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("key", "Notes")).setup().get();
        SignedInCouple.idle();
        NoteListFragment list = (NoteListFragment) main.getSupportFragmentManager().findFragmentByTag("Notes");
        // Ben's phone adds a note with only a title, then one with text; the newer is listed first.
        for (String[] note : new String[][]{{"nt-call", "Call mum", ""}, {"nt-trip", "Trip", "<p>Pack the tent</p>"}}) {
            Map<String, Object> doc = new HashMap<>();
            doc.put("uid", "uid-ben");
            doc.put("note_title", note[1]);
            doc.put("note_content", note[2]);
            FirebaseFirestore.getInstance().collection("notes").document(note[0]).set(doc);
            SignedInCouple.idle();
        }
        NoteAdapter.NoteHolder first = (NoteAdapter.NoteHolder) list.recyclerView.findViewHolderForAdapterPosition(0);
        // The row shows the content as plain text with the paragraph tags gone; trim drops any
        // whitespace the conversion leaves around it.
        assertEquals("Pack the tent", first.contentView.getText().toString().trim());

        // Ben deletes the trip note: the title-only note moves into the first row.
        FirebaseFirestore.getInstance().collection("notes").document("nt-trip").delete();
        SignedInCouple.idle();

        assertEquals(1, list.notes.size());
        NoteAdapter.NoteHolder row = (NoteAdapter.NoteHolder) list.recyclerView.findViewHolderForAdapterPosition(0);
        assertEquals("Call mum", row.titleView.getText().toString());
        // The title-only note's row must show empty content rather than the text of the note that
        // held that position before.
        assertEquals("", row.contentView.getText().toString());
    }

    @Test
    public void aPullOnTheEmptyListStopsItsSpinner() throws Exception {
        // The notes were restored before, so the pull starts no restore.
        AppPrefs.putBooleanPref("fetch_server_note_complete", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("key", "Notes")).setup().get();
        SignedInCouple.idle();
        NoteListFragment list = (NoteListFragment) main.getSupportFragmentManager().findFragmentByTag("Notes");
        assertFalse(list.refreshLayout.isRefreshing());

        // A pull shows the spinner and calls the layout's refresh listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        list.refreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.refreshLayout)).onRefresh();
        SignedInCouple.idle();

        assertTrue(list.notes.isEmpty());
        // The spinner is expected to stop even though the refresh found no notes.
        assertFalse(list.refreshLayout.isRefreshing());
    }

    @Test
    public void theLastNoteThePartnerDeletesLeavesTheList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("key", "Notes")).setup().get();
        SignedInCouple.idle();
        NoteListFragment list = (NoteListFragment) main.getSupportFragmentManager().findFragmentByTag("Notes");
        Map<String, Object> doc = new HashMap<>();
        doc.put("uid", "uid-ben");
        doc.put("note_title", "Trip");
        // This note document carries no "note_content" field at all.
        FirebaseFirestore.getInstance().collection("notes").document("nt-trip").set(doc);
        SignedInCouple.idle();
        assertEquals(1, list.notes.size());

        FirebaseFirestore.getInstance().collection("notes").document("nt-trip").delete();
        SignedInCouple.idle();

        assertTrue(list.notes.isEmpty());
        // Removing the last note is expected to show the empty-state container again.
        assertEquals(View.VISIBLE, list.emptyContainer.getVisibility());
    }
}
