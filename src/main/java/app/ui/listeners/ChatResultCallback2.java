/*
 * Receives the result of a media-picking activity launched from the chat screen and passes the
 * returned Intent to ChatActivity.handleMediaSelection.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.alravio.withu.ui.activities.ChatActivity;

public class ChatResultCallback2 implements ActivityResultCallback {

    public final ChatActivity activity;

    public ChatResultCallback2(ChatActivity myActivity) {
        this.activity = myActivity;
    }

    @Override
    public void onActivityResult(Object obj) {
        ActivityResult appResult = (ActivityResult) obj;
        // Cancelled and other result codes are dropped. On success the Intent is passed on even if
        // getData returned null.
        if (appResult.getResultCode() == Activity.RESULT_OK) {
            Intent result = appResult.getData();
            ChatActivity.handleMediaSelection(activity, result);
        }
    }
}
