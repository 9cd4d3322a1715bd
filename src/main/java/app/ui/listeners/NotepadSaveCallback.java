package app.ui.listeners;

import android.widget.EditText;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.alravio.withu.R;
import com.alravio.withu.model.Note;

import editor.NotepadDialog;

import com.alravio.withu.ui.activities.NotepadActivity;

import java.util.HashMap;
import java.util.Map;

import app.emoticon.CoupleHelper;
import app.emoticon.MediaFiles;
import app.listeners.FailureHandlerListener;
import app.listeners.SuccessHandlerListener;
import app.store.DataStore;
import app.ui.AppPrefs;

/**
 * Holds the activity and two flags for the notepad dialog: flagOne (showMessage) reports the
 * server write with a dialog, flagTwo (exitAfter) closes the editor once the note is saved.
 */
public final class NotepadSaveCallback implements NotepadDialog.NotepadCallback {
    public final NotepadActivity activity;
    public final boolean flagOne;
    public final boolean flagTwo;

    public NotepadSaveCallback(NotepadActivity activity, boolean flag1, boolean flag2) {
        this.activity = activity;
        this.flagOne = flag1;
        this.flagTwo = flag2;
    }

    /** The page's HTML arrives on the WebView's bridge thread; the save runs on the main thread. */
    @Override
    public void onHtmlReturned(final String html) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                saveNote(html);
            }
        });
    }

    /**
     * The note takes the title and the editor's HTML, is stored and announced (note_create the
     * first time, note_update after), then written to notes/<key> and, when connected, to the
     * couple's copy. A new note with neither title nor text is not kept.
     */
    public void saveNote(String html) {
        Note note = activity.getNote();
        EditText titleView = activity.findCachedView(R.id.textInputEditTextTitle);
        String title = titleView != null && titleView.getText() != null ? titleView.getText().toString().trim() : "";
        String text = android.text.Html.fromHtml(html, android.text.Html.FROM_HTML_MODE_LEGACY).toString().trim();
        boolean isNew = note == null || DataStore.getInstance().getNoteByKey(note.getKey()) == null;
        if (note != null && MediaFiles.isValidString(note.getKey()) && (!isNew || !title.isEmpty() || !text.isEmpty())) {
            note.setTitle(title);
            note.setContent(html);
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                note.setUserID(user.getUid());
            }
            activity.getProgressHelper().broadcastNote(note, isNew ? 102 : 103);

            Map<String, Object> noteMap = new HashMap<>();
            noteMap.put("uid", note.getUserID());
            noteMap.put("note_title", note.getTitle());
            noteMap.put("note_content", note.getContent());
            noteMap.put("time_created", note.getTimeCreated());
            noteMap.put("time_updated", note.getTimeUpdated());
            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            Task<Void> write = firestore.collection("notes").document(note.getKey()).set(noteMap);
            String coupleRoomKey = AppPrefs.getStringPrefOrNull("coupleRoomKey");
            if (CoupleHelper.isConnected() && MediaFiles.isValidString(coupleRoomKey)) {
                firestore.collection("couples").document(coupleRoomKey).collection("notes").document(note.getKey()).set(noteMap);
            }
            if (flagOne) {
                write.addOnSuccessListener(new SuccessHandlerListener(activity, note, 1))
                        .addOnFailureListener(new FailureHandlerListener(activity, 1));
            }
        }
        if (flagTwo) {
            activity.finishWithResult();
        }
    }
}
