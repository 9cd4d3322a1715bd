/*
 * Confirms the fragment's delete dialog: it passes the current selection to ContentDeleter,
 * removes each row from the grid as its key is reported deleted, and then ends the action mode.
 */
package app.chat;

import app.delete.ContentDeleter;
import app.dialog.GenericDialog;
import app.callbacks.DeleteCallback;

public class DeleteConfirmListener2 implements GenericDialog.GenericDialogListener {
    public final ChatMediaFragment fragment;

    public DeleteConfirmListener2(ChatMediaFragment chatMediaFragment) {
        this.fragment = chatMediaFragment;
    }

    @Override
    public void onConfirm(boolean isSelected) {
        // fragment.selectedItems is read here, before actionMode.finish below replaces that field
        // with a new empty list.
        ContentDeleter contentDeleter=new ContentDeleter(fragment.selectedItems, new DeleteCallback() {
            @Override
            public void onDeleted(String key) {
                // Keys that are empty or no longer in the list are ignored.
                if(key!=null && !key.isEmpty()){
                    int index=fragment.findPositionByKey(key);
                    if(index!=-1){
                        fragment.removeItem(index);
                    }
                }
            }
        });

        contentDeleter.launchDelete();
        // Finishing triggers onDestroyActionMode, which clears the selection and shows the action
        // bar again.
        fragment.actionMode.finish();
    }

    @Override
    public void onCancel() {
        // cancel
    }
}
