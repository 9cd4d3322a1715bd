/*
 * Watches the shared chat document for the partner's typing flag and updates the typing indicator
 * on the chat screen. userPosition picks which flag belongs to the partner: position 1 reads
 * user_two_typing, position 2 reads user_one_typing, and any other position does nothing. The
 * indicator is shown only when the partner is typing and defaultType has flag 1, which
 * LastSeenListener sets while the partner is active. Every other case clears it.
 */
package app.ui.listeners;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.alravio.withu.ui.activities.ChatActivity;

import app.util.FlagUtils;

public class TypingListener implements EventListener {
    public final ChatActivity activity;

    public TypingListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(Object value,
            FirebaseFirestoreException error) {
        DocumentSnapshot snapshot= (DocumentSnapshot)value;
        // The error argument is not inspected; a null or missing snapshot leaves the indicator as
        // it is.
        if (snapshot != null && snapshot.exists()) {
            if (activity.userPosition == 1) {
                // A missing flag counts as not typing, and the null check comes first so the
                // Boolean is never unboxed while null.
                if (snapshot.getBoolean("user_two_typing") != null
                        && snapshot.getBoolean("user_two_typing")) {
                    if (FlagUtils.hasFlag(activity.defaultType, 1)) {
                        ChatActivity.updateTypingStatus(activity);
                    } else {
                        ChatActivity.clearTypingStatus(activity);
                    }
                } else {
                    ChatActivity.clearTypingStatus(activity);
                }
            } else if (activity.userPosition == 2) {
                // Mirror of the position 1 branch, reading the other user's flag.
                if (snapshot.getBoolean("user_one_typing") != null
                        && snapshot.getBoolean("user_one_typing")) {
                    if (FlagUtils.hasFlag(activity.defaultType, 1)) {
                        ChatActivity.updateTypingStatus(activity);
                    } else {
                        ChatActivity.clearTypingStatus(activity);
                    }
                } else {
                    ChatActivity.clearTypingStatus(activity);
                }
            }
        }
    }
}
