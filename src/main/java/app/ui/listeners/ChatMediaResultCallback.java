/*
 * When a launched activity reports RESULT_OK, empties the chat's message list and reloads messages
 * through loadOlderMessages; any other result code leaves the chat as it is.
 */
package app.ui.listeners;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.alravio.withu.ui.activities.ChatActivity;

public class ChatMediaResultCallback implements ActivityResultCallback {
    public final ChatActivity activity;

    public ChatMediaResultCallback(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        ActivityResult activityResult = (ActivityResult) result;
        if (activityResult.getResultCode() == android.app.Activity.RESULT_OK) {
            ChatActivity.clearMessages(activity);
            activity.loadOlderMessages();
        }
    }
}
