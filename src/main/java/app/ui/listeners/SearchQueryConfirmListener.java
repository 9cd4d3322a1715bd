package app.ui.listeners;

import com.alravio.withu.ui.activities.SearchActivity;

import app.callbacks.DeleteCallback;
import app.delete.ContentDeleter;
import app.dialog.GenericDialog;

/**
 * On confirm, deletes the messages selected in the search results and takes each one off the
 * list as its deletion is reported; the action mode ends at once.
 */
public class SearchQueryConfirmListener implements GenericDialog.GenericDialogListener {
    public final SearchActivity activity;

    public SearchQueryConfirmListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(boolean value) {
        ContentDeleter deleter = new ContentDeleter(activity.selectedContents, new DeleteCallback() {
            @Override
            public void onDeleted(String key) {
                if (key != null && !key.isEmpty()) {
                    int position = activity.indexOfKey(key);
                    if (position != -1) {
                        activity.removeItem(position);
                    }
                }
            }
        });
        deleter.launchDelete();
        if (activity.actionMode != null) {
            activity.actionMode.finish();
        }
    }

    @Override
    public void onCancel() {
    }
}
