/*
 * Forwards a click on its view to ChatActivity.sendMessage, passing the chat screen this listener
 * was built with.
 */
package app.ui.listeners;

import android.view.View;

import com.alravio.withu.ui.activities.ChatActivity;

public class ChatClickListener implements View.OnClickListener {

    public final ChatActivity activity;

    public ChatClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ChatActivity.sendMessage(activity);
    }
}
