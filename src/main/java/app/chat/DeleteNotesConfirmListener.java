/*
 * Deletes every note selected in NoteListFragment once the delete dialog calls back. Each note
 * with a valid key is removed from the local DataStore, the on-screen list and the "notes"
 * collection, and also from the couple room's "notes" subcollection when connected with a room
 * key. Finishing the action mode afterwards lets the fragment clear the selection.
 */
package app.chat;

import android.view.ActionMode;

import com.alravio.withu.model.Note;

import app.dialog.GenericDialog;
import app.emoticon.CoupleHelper;
import app.emoticon.MediaFiles;

public class DeleteNotesConfirmListener implements GenericDialog.GenericDialogListener {

    public final NoteListFragment fragment;

    public DeleteNotesConfirmListener(final NoteListFragment fragmentRef) {
        this.fragment = fragmentRef;
    }

    @Override
    public void onConfirm(boolean accepted) {
        for (final Note note : fragment.selectedNotes) {
            if (MediaFiles.isValidString(note.getKey())) {
                fragment.noteRepository.deleteNote(note.getKey());
                // The list is searched by key rather than by the selected object, so a note
                // already gone from the list is simply skipped there.
                int index = fragment.indexOfNote(note.getKey());
                if (index != -1) fragment.removeNoteAt(index);
                fragment.notesCollection.document(note.getKey()).delete();
                if (CoupleHelper.isConnected() && MediaFiles.isValidString(fragment.coupleRoomKey))
                    fragment.couplesCollection.document(fragment.coupleRoomKey).collection("notes").document(note.getKey()).delete();
            }
        }
        ActionMode mode = fragment.actionMode;
        if (mode != null) { // resets the note list info
            mode.finish();
        }
    }

    @Override
    public void onCancel() {

    }
}
