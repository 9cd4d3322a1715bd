/*
 * Copies the text of the selected chat items to the clipboard when the confirm dialog is
 * confirmed, and then closes the selection action mode. The text is gathered from the activity's
 * selection into one plain-text clip. With no clipboard manager, the clip is built but not set on
 * any clipboard.
 */
package app.ui.listeners;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.view.ActionMode;
import android.widget.Toast;

import com.alravio.withu.R;
import com.alravio.withu.model.Content;
import com.alravio.withu.ui.activities.ChatByDateActivity;

import app.dialog.GenericDialog;

public class ChatCopyCallback implements GenericDialog.GenericDialogListener {

    private final ChatByDateActivity activity;
    private final ClipboardManager clipboard;

    public ChatCopyCallback(ChatByDateActivity activity, ClipboardManager clipboard) {
        this.activity = activity;
        this.clipboard = clipboard;
    }

    @Override
    public void onConfirm(boolean result) {
        StringBuilder stringBuilder = new StringBuilder();
        // Only items of type 0 or 4 with non-null content are copied, each followed by a newline,
        // so "hi" and "ok" give "hi\nok\n".
        for (Content content : activity.selectedContents) {
            if (content.getContent() == null) {
                continue;
            }
            if (content.getCType() == 0 || content.getCType() == 4) {
                stringBuilder.append(content.getContent()).append("\n");
            }
        }
        try {
            ClipData.Item item = new ClipData.Item(stringBuilder);
            // Each copy builds a new clip, kept on the activity, and sets it as the primary clip.
            activity.clipData = new ClipData(new ClipDescription("WithU_Copied_Messages", new String[]{"text/plain"}), item);
            if (clipboard != null) {
                clipboard.setPrimaryClip(activity.clipData);
            }
        } catch (Exception e) {
            // Any exception while building or setting the clip shows the large-copy message
            // instead; the action mode is still finished below.
            Toast.makeText(activity.host, activity.getString(R.string.large_copy), Toast.LENGTH_SHORT).show();
        }
        ActionMode actionMode = activity.actionMode;
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onCancel() {
    }
}
