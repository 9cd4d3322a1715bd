/*
 * On click, builds an explicit intent for the chat screen and hands it, together with the share
 * activity, to requestStoragePermissionAndSend.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.alravio.withu.ui.activities.ChatActivity;
import com.alravio.withu.ui.activities.ShareSelectionActivity;

public class ShareChatClickListener implements View.OnClickListener {
    public final ShareSelectionActivity activity;

    public ShareChatClickListener(ShareSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // hostActivity serves as the context for the explicit intent; no extras are added here.
        Intent intent=new Intent(activity.hostActivity, ChatActivity.class);
        ShareSelectionActivity.requestStoragePermissionAndSend(activity, intent);
    }
}
