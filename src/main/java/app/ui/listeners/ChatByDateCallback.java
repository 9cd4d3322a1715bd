/*
 * Deletes the chat items selected in the by-date view once the confirmation dialog is confirmed,
 * removes each deleted item from the activity's list by its key, and then closes the selection
 * action mode; cancelling does nothing.
 */
package app.ui.listeners;

import com.alravio.withu.ui.activities.ChatByDateActivity;

import app.delete.ContentDeleter;
import app.dialog.GenericDialog;
import app.callbacks.DeleteCallback;

public class ChatByDateCallback implements GenericDialog.GenericDialogListener {

    private final ChatByDateActivity activity;

    public ChatByDateCallback(ChatByDateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(boolean result) {
        new ContentDeleter(activity.selectedContents, new DeleteCallback() {
            @Override
            public void onDeleted(String key) {
                // Null or empty keys, and keys whose item is no longer in the list, are ignored.
                if (key != null && !key.isEmpty()) {
                    int index = activity.indexOfKey(key);
                    if (index != -1) {
                        activity.removeItem(index);
                    }
                }
            }
        }).launchDelete();
        // The action mode is finished straight after the delete is launched, whether or not any
        // onDeleted call has run yet.
        activity.actionMode.finish();
    }

    @Override
    public void onCancel() {
    }
}
