/*
 * Runnable that makes the emoji panel's view visible, if one is attached, and then queues a
 * sticker fetch on the chat activity.
 */
package app.ui.listeners;

import android.view.View;

import chat.ChatViewHolder;

import com.alravio.withu.ui.activities.ChatActivity;

public class ChatViewRevealTask implements Runnable {
    public final ChatActivity activity;

    public ChatViewRevealTask(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ChatViewHolder panel = activity.emojiPanel;
        // The panel object is the lock, so reading and showing its view cannot interleave with
        // other code synchronized on the same panel; the fetch is queued only after the lock is
        // released.
        synchronized (panel) {
            View view = panel.view;
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
        activity.enqueueStickerFetch();
    }
}
