/*
 * Row gestures from RecyclerGestureListener and the action mode's menu both work on the activity's
 * selectedContents list: taps and long presses pass the tapped message to onLongClickSelected,
 * onPrepareActionMode shapes the menu from what is selected, and each action ends with
 * clearSelection or a confirmation dialog. The actionMode field is shared with the activity; it is
 * non-null while the mode is open, and onDestroyActionMode resets it to null. Deletion hands the
 * dialog a copy of the selection, because clearing the selection right after would otherwise empty
 * the list the deleter reads.
 */
package app.ui.listeners;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.alravio.withu.R;
import com.alravio.withu.model.Content;
import com.alravio.withu.ui.activities.ChatActivity;

import java.util.ArrayList;
import java.util.List;

import app.adapters.RecyclerGestureListener;
import app.delete.ContentDeleter;
import app.dialog.GenericDialog;

/**
 * The main chat's selection: a long press on a row selects it (a tap then adds or drops rows),
 * and the action mode replies to, copies, stars or deletes the selected messages.
 */
public class ChatSelectionCallback implements ActionMode.Callback, RecyclerGestureListener.ItemClickListener {

    public final ChatActivity activity;

    public ChatSelectionCallback(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
        // A plain tap does nothing until a long press has opened the action mode, and a negative
        // position (no row under the touch) is ignored.
        if (activity.actionMode != null && position >= 0) activity.onLongClickSelected(activity.messages.get(position));
    }

    @Override
    public void onItemLongClick(View view, int position) {
        if (position >= 0) activity.onLongClickSelected(activity.messages.get(position));
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning true lets the action mode start with this menu.
        mode.getMenuInflater().inflate(R.menu.chat_multi_select, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Starts true and is ANDed once per message, so one image among three texts hides copy,
        // while an empty selection leaves it visible.
        boolean textOnly = true;
        for (Content content : activity.selectedContents) {
            textOnly &= content.getCType() == 0 || content.getCType() == 4;
        }
        // One message is replied to at a time; only text is copied (ChatCopyCallback2).
        menu.findItem(R.id.action_reply).setVisible(activity.selectedContents.size() == 1);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_copy).setVisible(textOnly);
        menu.findItem(R.id.action_starred).setIcon(starAll() ? R.drawable.ic_favorite : R.drawable.ic_favorite_border);
        return true;
    }

    /** True when some selected message is not starred yet: the star action then stars them all. */
    public boolean starAll() {
        // Only a stored value of 1 counts as starred: {1, 0} gives true and the action stars both,
        // while {1, 1} gives false and the action unstars both.
        for (Content content : activity.selectedContents) if (content.getStarred() != 1) return true;
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        List<Content> selected = activity.selectedContents;
        int id = item.getItemId();
        if (id == R.id.action_reply) {
            // Reply is visible only when exactly one message is selected, so index 0 is that
            // message.
            activity.replyTo(selected.get(0));
            activity.clearSelection();
        } else if (id == R.id.action_copy) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            GenericDialog dialog = new GenericDialog(activity, 2, new ChatCopyCallback2(activity, clipboard));
            dialog.confirmText = activity.getString(R.string.copy);
            dialog.cancelText = activity.getString(R.string.cancel);
            dialog.message = activity.getResources().getQuantityString(R.plurals.copy_message, selected.size(), selected.size());
            dialog.show();
        } else if (id == R.id.action_starred) {
            // Read once before the loop, because setting each message's starred value would change
            // starAll's answer partway through.
            boolean star = starAll();
            for (Content content : selected) {
                content.setStarred(star ? 1 : 0);
                activity.contentRepository.saveContent(content, false);
            }
            Toast.makeText(activity, star ? R.string.added_fav : R.string.removed_from_fav, Toast.LENGTH_SHORT).show();
            activity.clearSelection();
        } else if (id == R.id.action_delete) {
            GenericDialog dialog = new GenericDialog(activity, 2, new GenericDialog.GenericDialogListener() {
                @Override
                public void onConfirm(boolean forEveryone) {
                    // The deleter reads its own copy: clearing the selection empties the list.
                    new ContentDeleter(new ArrayList<>(selected), key -> activity.reloadFromStore()).launchDelete();
                    // The selection is cleared as soon as the delete starts, without waiting for
                    // the deletes to be reported.
                    activity.clearSelection();
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.setIconForFlags(4);
            dialog.confirmText = activity.getString(R.string.delete);
            dialog.cancelText = activity.getString(R.string.cancel);
            dialog.message = activity.getString(R.string.want_to_delete_chat);
            dialog.show();
        } else {
            // Returning false tells the framework that this item was not handled here.
            return false;
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Closed by its own button: the selection goes with it.
        activity.actionMode = null;
        activity.clearSelection();
    }
}
