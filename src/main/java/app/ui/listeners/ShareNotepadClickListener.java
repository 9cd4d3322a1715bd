/*
 * On click, builds an intent for the notepad screen with _edit_type set to new and passes it,
 * together with the share activity, to requestStoragePermissionAndSend.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.alravio.withu.ui.activities.NotepadActivity;
import com.alravio.withu.ui.activities.ShareSelectionActivity;

public class ShareNotepadClickListener implements View.OnClickListener {
    public final ShareSelectionActivity activity;

    public ShareNotepadClickListener(ShareSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent=new Intent(activity.hostActivity, NotepadActivity.class);
        // _edit_type is the only extra added; no shared content is attached to this intent.
        intent.putExtra("_edit_type", "new");
        ShareSelectionActivity.requestStoragePermissionAndSend(activity, intent);
    }
}
