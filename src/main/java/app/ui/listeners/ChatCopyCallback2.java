/*
 * Handles the confirm of a copy dialog in the chat screen. It joins the text of the messages in
 * the activity's selectedContents list, puts the result on the clipboard and closes the selection
 * action mode. The clip it builds is also stored on the activity. Cancelling does nothing.
 */
package app.ui.listeners;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.view.ActionMode;
import android.widget.Toast;

import com.alravio.withu.R;
import com.alravio.withu.model.Content;
import com.alravio.withu.ui.activities.ChatActivity;

import app.adapters.AppUtils;
import app.dialog.GenericDialog;

public class ChatCopyCallback2 implements GenericDialog.GenericDialogListener {

    public final ChatActivity activity;
    public final ClipboardManager clipboard;

    public ChatCopyCallback2(ChatActivity activity, ClipboardManager clipboard) {
        this.activity = activity;
        this.clipboard = clipboard;
    }

    @Override
    public void onConfirm(boolean value) {

        StringBuilder messages = new StringBuilder();
        for (Content content : activity.selectedContents) {
            // Only items with non-null content and cType 0 or 4 are copied, each followed by a
            // newline, so selected texts "hi" and "ok" give "hi\nok\n". An empty selection still
            // produces an empty clip.
            if (content.getContent() != null && (content.getCType() == 0 || content.getCType() == 4)) {
                messages.append(content.getContent()).append("\n");
            }
        }
        try {
            ClipData.Item item = new ClipData.Item(messages);
            // Each copy builds a new clip, kept on the activity, and sets it as the primary clip.
            activity.clipData = new ClipData(new ClipDescription("WithU_Copied_Messages", new String[]{"text/plain"}), item);
            if (clipboard != null) {
                clipboard.setPrimaryClip(activity.clipData);
            }
        } catch (Exception exception) {
            // A failure while building or setting the clip shows the large_copy message instead of
            // crashing, and the action mode below is still closed.
            AppUtils.showToast(activity, R.string.large_copy,
                    activity.hostActivity, Toast.LENGTH_SHORT);
        }

        // This runs whether or not copying succeeded, so each confirm ends the selection mode when
        // one is active.
        ActionMode actionMode = activity.actionMode;
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onCancel() {

    }
}
