/*
 * Serves one of two roles chosen by kind: tracking Glide Request objects that are started, cleared
 * and queued, or turning Firestore note documents into Note objects that are applied to the
 * DataStore and posted on EventBus. data and intent are untyped and cast per role, so request
 * methods need a kind other than 1 and note methods need kind 1. paused is shared:
 * clearAndResumeRequests queues instead of restarting while it is set, and handleSnapshot can
 * overwrite it.
 */
package app.requests;

import android.content.Intent;

import com.google.firebase.firestore.DocumentSnapshot;
import com.alravio.withu.model.EventIntent;
import com.alravio.withu.model.Note;

import app.store.DataStore;
import org.greenrobot.eventbus.EventBus;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class NoteSyncManager {

    // Kind 1 holds the note store and a reusable intent; any other kind holds
    // the tracked request set and the pending request list.
    public final int kind;
    public boolean paused;
    public Object data;
    public Object intent;

    public NoteSyncManager(int kind) {
        this.kind = kind;
        if (kind != 1) {
            // Weak-keyed set: a tracked request that nothing else references can be collected and
            // drops out without removeRequest.
            data = Collections.newSetFromMap(new WeakHashMap<>());
            intent = new ArrayList<>();
            return;
        }
        paused = false;
        data = DataStore.getInstance();
        intent = new Intent();
    }

    /**
     * Pending requests are not started from the list itself; only those in the tracked set are
     * begun before the list is emptied.
     */
    public void resumeRequests() {
        paused = false;
        // Walking Glide's snapshot copy lets the set change during the loop.
        for (Request request : (List<Request>) Util.getSnapshot((Set) data)) {
            // Only start requests that are neither complete nor already running.
            if (!request.isComplete() && !request.isRunning()) {
                request.begin();
            }
        }
        ((List) intent).clear();
    }

    public void clearAndResumeRequests() {
        for (Request request : (List<Request>) Util.getSnapshot((Set) data)) {
            // Skip requests that are already complete or cleared.
            if (!request.isComplete() && !request.isCleared()) {
                // Clearing first makes a request restart from scratch; while paused it is parked
                // in the pending list instead.
                request.clear();
                if (!paused) {
                    request.begin();
                    continue;
                }
                ((List) intent).add(request);
            }
        }
    }

    public boolean removeRequest(Request request) {
        // A null request counts as removed and nothing is cleared.
        if (request == null) {
            return true;
        }
        boolean isOwnedByUs = ((Set) data).remove(request);
        // The list removal comes first so it always runs; with the operands swapped, || would skip
        // it once the set removal succeeded.
        isOwnedByUs = ((List) intent).remove(request) || isOwnedByUs;
        if (isOwnedByUs) {
            request.clear();
        }
        return isOwnedByUs;
    }

    /**
     * A null or missing document yields an empty Note with no store change, and a type other than
     * 101, 102 or 103 only builds the Note.
     */
    public Note applyNoteSnapshot(DocumentSnapshot doc, int type) {
        Note note = new Note();
        if (doc != null && doc.exists()) {

            note.setKey(doc.getId());
            note.setUserID(doc.getString("uid"));
            note.setTitle(doc.getString("note_title"));
            note.setContent(doc.getString("note_content"));
            // Absent timestamps fall back to the current time.
            note.setTimeCreated(doc.getLong("time_created") != null ? doc.getLong("time_created") : System.currentTimeMillis());
            note.setTimeUpdated(doc.getLong("time_updated") != null ? doc.getLong("time_updated") : System.currentTimeMillis());

            // 102 creates, 103 updates and 101 deletes the note.
            if (type == 102) {
                ((DataStore) data).saveNote(note, true);
            }else if (type == 103) {
                ((DataStore) data).saveNote(note, false);
            }else if (type == 101) {
                ((DataStore) data).deleteNote(note.getKey());
            }


        }
        return note;
    }


    public boolean handleSnapshot(DocumentSnapshot doc, int mode, boolean endless) {
        Note note = new Note();

        if (doc != null && doc.exists()) {

            note.setKey(doc.getId());
            note.setUserID(doc.getString("uid"));
            note.setTitle(doc.getString("note_title"));
            note.setContent(doc.getString("note_content"));
            note.setTimeCreated(doc.getLong("time_created") != null ? doc.getLong("time_created") : System.currentTimeMillis());
            note.setTimeUpdated(doc.getLong("time_updated") != null ? doc.getLong("time_updated") : System.currentTimeMillis());

            // Endless mode saves the note as new with no event and takes saveNote's result as
            // paused; otherwise mode serves as the event code.
            if (endless) {
                paused = ((DataStore) data).saveNote(note, true);
            } else {
                broadcastNote(note, mode);
            }
        }
        // Unchanged when the document is null or missing, or when broadcasting.
        return paused;
    }



    @Override
    public String toString() {
        switch (kind) {
            case 0:
                // Only kind 0 reports the request count; any other kind uses the default text.
                return super.toString() + "{numRequests=" + ((Set) data).size() + ", isPaused=" + paused + '}';
            default:
                return super.toString();
        }
    }


    /**
     * The same Intent is reused on every call, so extras from earlier calls stay on it, e.g. an
     * update after a delete still carries delete_note. Any evt other than 101, 102 or 103 only
     * sets the action and posts nothing.
     */
    public void broadcastNote(Note note, int evt) {
        ((Intent) intent).setAction("com.example.withu.note");
        if (evt == 103) {
            ((DataStore) data).saveNote(note, false);
            ((Intent) intent).putExtra("note_type", "note_update");
            ((Intent) intent).putExtra("incoming_note", note);
            EventBus.getDefault().post(new EventIntent((Intent) intent));

        } else if (evt == 102) {
            ((DataStore) data).saveNote(note, true);
            ((Intent) intent).putExtra("note_type", "note_create");
            ((Intent) intent).putExtra("incoming_note", note);
            EventBus.getDefault().post(new EventIntent((Intent) intent));

        } else if (evt == 101) {
            ((DataStore) data).deleteNote(note.getKey());
            ((Intent) intent).putExtra("note_type", "note_delete");
            ((Intent) intent).putExtra("delete_note", note.getKey());
            EventBus.getDefault().post(new EventIntent((Intent) intent));
        }
    }
}
