/*
 * Converts each Firestore change into a Note with the fragment's NoteSyncManager and applies it to
 * NoteListFragment's shared list. Added and modified documents go through addOrUpdateNote, and
 * removed ones are taken out by key.
 */
package app.chat;

import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.alravio.withu.model.Note;

/**
 * Applies Firestore document changes to the fragment's note list. An error or a snapshot with no
 * changes is skipped without touching the list.
 */
public class NotesSnapshotListener implements EventListener<QuerySnapshot> {

    public final NoteListFragment fragment;

    public NotesSnapshotListener(final NoteListFragment fragmentRef) {
        fragment = fragmentRef;
    }

    @Override
    public void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e) {
        if (e != null || documentSnapshots == null || documentSnapshots.getDocumentChanges().isEmpty())
            return;
        for (DocumentChange change : documentSnapshots.getDocumentChanges()) {
            switch (change.getType()) {
                // Because ADDED falls through, a new document is converted twice. The second
                // addOrUpdateNote call replaces the just-inserted note in place with the second
                // conversion.
                case ADDED:
                    Note newNote = fragment.noteConverter.applyNoteSnapshot(change.getDocument(), 102);
                    fragment.addOrUpdateNote(newNote);
                    // an added note is passed on once more with the modified status
                case MODIFIED:
                    Note modifiedNote = fragment.noteConverter.applyNoteSnapshot(change.getDocument(), 103);
                    fragment.addOrUpdateNote(modifiedNote);
                    break;
                case REMOVED:
                    // Removal bypasses removeNoteAt, so the note leaves fragment.notes even during
                    // a layout pass; only the adapter refresh and empty-view update are skipped in
                    // that case.
                    Note note = fragment.noteConverter.applyNoteSnapshot(change.getDocument(), 101);
                    // A converted note without a key is skipped.
                    if (note.getKey() != null) {
                        int index = fragment.indexOfNote(note.getKey());
                        if (index != -1) {
                            fragment.notes.remove(index);
                            if (!fragment.recyclerView.isComputingLayout()) {
                                fragment.adapter.notifyDataSetChanged();
                                fragment.updateEmptyState();
                            }
                        }
                    }
                    break;
            }
        }
    }
}
