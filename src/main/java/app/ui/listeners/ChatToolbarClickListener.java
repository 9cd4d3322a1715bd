/*
 * Clears the chat screen's current message selection when its view is clicked, by calling
 * ChatActivity.clearSelection.
 */
package app.ui.listeners;

import android.view.View;

import com.alravio.withu.ui.activities.ChatActivity;

public class ChatToolbarClickListener implements View.OnClickListener {

    public final ChatActivity activity;

    public ChatToolbarClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.clearSelection();
    }
}
