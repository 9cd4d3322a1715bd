/*
 * Handles the result of a GIF picker. When it returns RESULT_OK with data, a pending GIF message
 * is built and posted, saved locally, appended to the chat list and scrolled into view. Any reply
 * draft is then cleared.
 */
package app.ui.listeners;

import android.content.Intent;

import androidx.activity.result.ActivityResult;

import com.alravio.withu.model.Content;
import com.alravio.withu.ui.activities.ChatActivity;

import helpers.IdGenerator;

public class GifResultCallback implements androidx.activity.result.ActivityResultCallback {
    public final ChatActivity activity;

    public GifResultCallback(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        ActivityResult activityResult = (ActivityResult) result;
        // -1 is Activity.RESULT_OK. Cancelled results and a missing data intent are ignored, and
        // nothing is sent.
        if (activityResult.getResultCode() == -1) {
            Intent data = activityResult.getData();
            if (data != null) {
                String link = data.getStringExtra("media_link");
                String generatedId = IdGenerator.generateId();
                Content replyContent;
                // The message carries the current time, a fresh id and the chat's expiry setting.
                // When replying, it also carries the replied message's key. Its status starts as
                // pending.
                Content content = new Content(System.currentTimeMillis(), activity.userEmail, 1, link,
                        "GIF_#0?89~3_1~23^0?4#", generatedId, null, activity.expirationSeconds,
                        (replyContent = activity.replyContent) != null ? replyContent.getKey() : null,
                        -1L, "pending");
                activity.postContent(content, true);
                activity.contentRepository.saveContent(content, true);
                activity.contentList.add(content);
                // The new item is the last in the list, so scrolling to size minus one brings it
                // into view.
                activity.scrollToPosition(activity.contentList.size() - 1);
                activity.refreshContentList();
                activity.clearReply();
            }
        }
    }
}
