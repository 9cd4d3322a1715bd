/*
 * Handles the answer to the gallery's delete dialog: confirming passes the fragment's selected
 * items to ContentDeleter and then ends the fragment's action mode, and each key reported back
 * through onDeleted removes that row from the fragment's list.
 */
package app.chat;

import app.callbacks.DeleteCallback;
import app.delete.ContentDeleter;
import app.dialog.GenericDialog;

public class DeleteConfirmListener implements GenericDialog.GenericDialogListener {
    public final ImageGalleryFragment fragment;

    public DeleteConfirmListener(ImageGalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm(boolean isNowShowing) {
        DeleteCallback deleteCallback = new DeleteCallback() {
            @Override
            public void onDeleted(String key) {
                // A null or empty key, or one no longer listed, changes nothing.
                if (key != null && !key.isEmpty()) {
                    int currentPosition = fragment.indexOfKey(key);
                    if (currentPosition != -1)
                        fragment.removeItem(currentPosition);
                }
            }
        };
        new ContentDeleter(fragment.selectedItems, deleteCallback).launchDelete();
        fragment.actionMode.finish();
    }

    @Override
    public void onCancel() {
    }
}
