/*
 * On confirm, deletes the starred screen's selected items through a ContentDeleter, removes each
 * deleted row from the list, and closes the selection action mode. Cancel does nothing.
 */
package app.ui.listeners;

import com.alravio.withu.ui.activities.StarredActivity;

import app.callbacks.DeleteCallback;
import app.delete.ContentDeleter;
import app.dialog.GenericDialog;

public class StarredDeleteCallback implements GenericDialog.GenericDialogListener {

    public final StarredActivity activity;

    public StarredDeleteCallback(StarredActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(boolean value) {
        activity.hasChanges = false;
        ContentDeleter deleter = new ContentDeleter(activity.selectedContents, new DeleteCallback() {
            @Override
            public void onDeleted(String id) {
                // Each deleted id is looked up in the list. A null or empty id, or one not found
                // (position -1), removes nothing.
                if (id != null && !id.isEmpty()) {
                    int pos = activity.findPositionByKey(id);
                    if (pos != -1) {
                        activity.removeItem(pos);
                    }
                }
            }
        });
        deleter.launchDelete();
        // finish runs as soon as launchDelete returns, not after each onDeleted call.
        activity.actionMode.finish();
    }

    @Override
    public void onCancel() {

    }
}
