/*
 * On click, asks for storage, camera and audio-recording permissions in one request. The grant
 * result goes to a PermissionResultConsumer built for the chat screen with argument 1.
 */
package app.ui.listeners;

import android.Manifest;
import android.view.View;

import com.alravio.withu.ui.activities.ChatActivity;

import app.permissions.PermissionRequest;

public class ChatPermissionClickListener implements View.OnClickListener {
    public final ChatActivity activity;

    public ChatPermissionClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Skipped while the activity is finishing, so a closing screen starts no permission
        // prompt.
        if (!activity.isFinishing()) {
            PermissionRequest perm = new PermissionRequest(activity);
            perm.withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO)
                    .request(new PermissionResultConsumer(activity, 1));
        }
    }
}
