/*
 * Receives the result of a media-picking activity launched from the chat screen and, when the user
 * confirmed, passes the returned Intent to ChatActivity's media handler.
 */
package app.ui.listeners;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.alravio.withu.ui.activities.ChatActivity;

public class ChatImageResultCallback implements ActivityResultCallback {
    public final ChatActivity activity;

    public ChatImageResultCallback(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        ActivityResult activityResult = (ActivityResult) result;
        // Cancelled or failed picks are ignored, but the data Intent passed on can still be null
        // when the launched activity returned none.
        if (activityResult.getResultCode() == android.app.Activity.RESULT_OK) {
            Intent data = activityResult.getData();
            ChatActivity.handleMediaSelection(activity, data);
        }
    }
}
