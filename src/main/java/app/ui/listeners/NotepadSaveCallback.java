package app.ui.listeners;

import notepad.NotepadDialog;

import com.alravio.withu.ui.activities.NotepadActivity;

/**
 * Holds the activity and two flags for the notepad dialog and defines no methods itself.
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
}
