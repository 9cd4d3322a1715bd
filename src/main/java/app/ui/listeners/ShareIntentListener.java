/*
 * Completes a share into the chat once the user confirms the dialog. The streams carried by the
 * incoming Intent are passed to the chat's shareUris, and the Intent is then emptied. The action
 * decides how the streams are read; an action other than ACTION_SEND or ACTION_SEND_MULTIPLE does
 * nothing, and cancelling leaves the Intent as it was.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.adapters.AppUtils;
import app.dialog.GenericDialog;
import com.alravio.withu.R;
import com.alravio.withu.ui.activities.ChatActivity;

import java.util.ArrayList;
import java.util.Objects;

public class ShareIntentListener implements GenericDialog.GenericDialogListener {
    public final ChatActivity activity;
    public final String action;
    public final Intent intent;

    public ShareIntentListener(ChatActivity activity, String action, Intent data) {
        this.activity = activity;
        this.action = action;
        this.intent = data;
    }

    @Override
    public void onConfirm(boolean checked) {
        if (Intent.ACTION_SEND.equals(action)) {
            ChatActivity chatActivity = this.activity;
            Intent data = this.intent;
            Objects.requireNonNull(chatActivity);
            // A single share carries one Uri in EXTRA_STREAM; it is wrapped in a list so both
            // actions go through the same shareUris call.
            Uri stream = (Uri) data.getParcelableExtra(Intent.EXTRA_STREAM);
            ArrayList<Uri> list = new ArrayList<>();
            list.add(stream);
            chatActivity.shareUris(list);
            // Clear the share intent so it is not handled again
            data.replaceExtras(new Bundle());
            // Action, data and flags are reset along with the extras, so a later check of this
            // Intent's action matches neither share branch.
            data.setAction("");
            data.setData(null);
            data.setFlags(0);
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            ChatActivity chatActivity = this.activity;
            Intent data = this.intent;
            Objects.requireNonNull(chatActivity);
            ArrayList<Uri> streams = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            // A null or empty stream list shows file_not_found and leaves the Intent unchanged, so
            // it is not cleared on this path.
            if (streams != null && !streams.isEmpty()) {
                chatActivity.shareUris(streams);
                data.replaceExtras(new Bundle());
                data.setAction("");
                data.setData(null);
                data.setFlags(0);
            } else {
                AppUtils.showToast(chatActivity, R.string.file_not_found, chatActivity.hostActivity, 0);
            }
        }
    }

    @Override
    public void onCancel() {

    }
}
