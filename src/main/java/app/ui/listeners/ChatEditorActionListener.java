/*
 * Sends the chat message when the keyboard's send or done action fires.
 */
package app.ui.listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.alravio.withu.ui.activities.ChatActivity;

public class ChatEditorActionListener implements TextView.OnEditorActionListener {

    private final ChatActivity activity;

    public ChatEditorActionListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes send and done; any other action returns false, so the text view
        // handles it in its default way.
        if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
            ChatActivity.sendMessage(activity);
            return true;
        }
        return false;
    }
}
