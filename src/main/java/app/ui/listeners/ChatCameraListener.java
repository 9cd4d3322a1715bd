/*
 * Opens the in-app camera from the chat screen when its camera control is tapped, first dismissing
 * the record view's reveal.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import helpers.IdGenerator;
import com.alravio.withu.modules.camera.CameraActivity;
import com.alravio.withu.ui.activities.ChatActivity;

public class ChatCameraListener implements View.OnClickListener {
    public final ChatActivity activity;

    public ChatCameraListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.recordView.dismissReveal();
        // With no launcher registered, the tap only dismisses the reveal; otherwise CameraActivity
        // starts with cType both and from_Chat set, and its result comes back through
        // docPickLauncher.
        if (activity.docPickLauncher != null) {
            final Intent intent = new Intent(activity.hostActivity, CameraActivity.class);
            intent.putExtra("cType", "both");
            intent.putExtra("from_Chat", true);
            activity.docPickLauncher.launch(intent, null);
            IdGenerator.animateEnter(activity.hostActivity);
        }
    }
}
