/*
 * Handles confirmation of the delete dialog by handing the fragment's selected items to
 * ContentDeleter. Each key the deleter reports is removed from the list, and the action mode is
 * finished right after the delete is launched.
 */
package app.chat;

import app.callbacks.DeleteCallback;
import app.delete.ContentDeleter;
import app.dialog.GenericDialog;

public class DeleteChatCallback implements GenericDialog.GenericDialogListener {
    public final ChatFragment fragment;

    public DeleteChatCallback(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm(boolean executeTask) {
        ContentDeleter noteDeleter = new ContentDeleter(fragment.selectedItems, new DeleteCallback() {
            @Override
            public void onDeleted(String docRef) {
                // Reports with a null or empty key, and keys no longer in the list, are ignored.
                if(docRef != null && !docRef.isEmpty()) {
                    int index = fragment.indexOfKey(docRef);
                    if(index != -1) {fragment.removeItem(index);}
                }
            }
        });
        noteDeleter.launchDelete();
        // Finishing the action mode runs onDestroyActionMode, which resets the selection and shows
        // the action bar again.
        fragment.actionMode.finish();
    }

    @Override
    public void onCancel() {

    }
}
