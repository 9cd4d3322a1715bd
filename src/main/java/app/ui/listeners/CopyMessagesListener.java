package app.ui.listeners;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.ActionMode;
import android.widget.Toast;

import com.alravio.withu.R;
import com.alravio.withu.model.Content;
import com.alravio.withu.ui.activities.SearchActivity;

import app.dialog.GenericDialog;

/**
 * On confirm, copies the text of the messages selected in the search results to the clipboard,
 * one message a line, then ends the selection action mode.
 */
public class CopyMessagesListener implements GenericDialog.GenericDialogListener {
    public final SearchActivity activity;
    public final ClipboardManager clipboard;

    public CopyMessagesListener(SearchActivity activity, ClipboardManager clipboard) {
        this.activity = activity;
        this.clipboard = clipboard;
    }

    @Override
    public void onConfirm(boolean value) {
        StringBuilder messages = new StringBuilder();
        for (Content content : activity.selectedContents) {
            // Only text messages (types 0 and 4) carry text to copy.
            if (content.getContent() != null && (content.getCType() == 0 || content.getCType() == 4)) {
                if (messages.length() > 0) {
                    messages.append("\n");
                }
                messages.append(content.getContent());
            }
        }
        try {
            activity.clipData = ClipData.newPlainText("WithU_Copied_Messages", messages);
            if (clipboard != null) {
                clipboard.setPrimaryClip(activity.clipData);
            }
        } catch (Exception exception) {
            Toast.makeText(activity.context, activity.getString(R.string.large_copy), Toast.LENGTH_SHORT).show();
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
