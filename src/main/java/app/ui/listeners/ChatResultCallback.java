/*
 * Reloads the chat after a launched activity returns RESULT_OK by clearing the current messages
 * and loading older messages again; any other result code leaves the chat unchanged.
 */
package app.ui.listeners;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.alravio.withu.ui.activities.ChatActivity;

public class ChatResultCallback implements ActivityResultCallback {

    private final ChatActivity activity;

    public ChatResultCallback(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        if (((ActivityResult) result).getResultCode() == Activity.RESULT_OK) {
            ChatActivity.clearMessages(activity);
            activity.loadOlderMessages();
        }
    }
}
