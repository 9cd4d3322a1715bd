package app.chat;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.emoticon.MediaFiles;
import app.store.DataStore;

/**
 * The note editor hands back the saved note's key under "incoming_note"; that note is read from the
 * store and shown in the list (replaced in place, or added at the top).
 */
public class NoteResultCallback implements ActivityResultCallback<ActivityResult> {
    public final NoteListFragment fragment;

    public NoteResultCallback(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) return;
        String key = result.getData().getStringExtra("incoming_note");
        if (!MediaFiles.isValidString(key) || !fragment.isAdded()) return;
        fragment.addOrUpdateNote(DataStore.getInstance().getNoteByKey(key));
        fragment.updateEmptyState();
    }
}
