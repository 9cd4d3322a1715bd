/*
 * Briefly highlights one chat message and scrolls the list to it, using a position captured when
 * the runnable was made. A position of -1 is treated as the first item. The message is marked
 * selected and redrawn, then cleared again 200 ms later, and the activity's highlightedContent is
 * reset to null.
 */
package app.ui.listeners;

import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

import com.alravio.withu.model.Content;
import com.alravio.withu.ui.activities.ChatActivity;

import java.util.List;

public class ChatScrollRunnable implements Runnable {
    public final ChatActivity activity;
    public final int position;

    public ChatScrollRunnable(ChatActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        // Does nothing while the list has no adapter or is mid-layout, because RecyclerView
        // rejects item-change notifications during layout.
        if (activity.recyclerView.getAdapter() == null || activity.recyclerView.isComputingLayout())
            return;
        int pos = position == -1 ? 0 : position;
        List<Content> messages = activity.messages;
        messages.get(pos).setSelected(true);
        activity.notifyItemChangedAt(pos);
        // The Handler binds to the looper of the thread running run(). The reset reads
        // activity.messages again when it fires.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int curPos = position == -1 ? 0 : position;
                activity.messages.get(curPos).setSelected(false);
                activity.notifyItemChangedAt(curPos);
            }
        }, 200);
        RecyclerView recyclerView = activity.recyclerView;
        recyclerView.scrollToPosition(position == -1 ? 0 : position);
        activity.highlightedContent = null;
    }
}
