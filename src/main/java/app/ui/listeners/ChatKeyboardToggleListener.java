/*
 * Toggles the chat input between the soft keyboard and the emoji panel, using the activity's
 * isRecording flag as the marker that the panel has already been placed in keyboard_container. The
 * first tap hides the keyboard and adds the panel with a fragment transaction. Later taps bring
 * the keyboard back when the panel reports open, or otherwise hide the keyboard and post
 * ChatViewRevealTask to the main thread.
 */
package app.ui.listeners;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.alravio.withu.R;
import com.alravio.withu.ui.activities.ChatActivity;
import app.emoticon.KeyboardUtils;

public class ChatKeyboardToggleListener implements View.OnClickListener {
    public final ChatActivity activity;

    public ChatKeyboardToggleListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.recordView.dismissReveal();
        // The panel is swapped in only on this branch; it sets isRecording to true and nothing
        // here clears it, so later taps use the two branches below.
        if (!activity.isRecording) {
            activity.closeAttachmentPanel();
            activity.messageEditText.clearFocus();
            KeyboardUtils.hideKeyboard(activity, activity.messageEditText);
            activity.recordView.setIconResource(R.drawable.ic_keyboard);
            activity.isRecording = true;
            final FragmentManager manager;
            final FragmentTransaction transaction;
            manager = activity.getSupportFragmentManager();
            transaction = manager.beginTransaction();
            // The slide animations must be set before replace, because they apply only to
            // operations added after them.
            transaction.setCustomAnimations(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
            transaction.replace(R.id.keyboard_container, activity.emojiPanel);
            // A failed commit is retried once
            try {
                // commit throws IllegalStateException once the activity has saved its state; the
                // retry uses commitAllowingStateLoss, which skips that check.
                transaction.commit();
            } catch (Exception e) {
                manager.beginTransaction()
                        .setCustomAnimations(android.R.anim.slide_in_left,
                                android.R.anim.slide_out_right)
                        .replace(R.id.keyboard_container, activity.emojiPanel)
                        .commitAllowingStateLoss();
            }
        } else if (activity.emojiPanel.isOpen()) {
            // Focus goes to the message field before the keyboard is requested, so the keyboard
            // opens for that field.
            activity.messageEditText.requestFocus();
            KeyboardUtils.showKeyboard(activity.hostActivity, activity.messageEditText);
        } else {
            activity.closeAttachmentPanel();
            activity.messageEditText.clearFocus();
            KeyboardUtils.hideKeyboard(activity, activity.messageEditText);
            activity.recordView.setIconResource(R.drawable.ic_keyboard);
            // A new main-looper Handler replaces any earlier one stored on the activity;
            // ChatViewRevealTask runs 50 ms later on the main thread, after the hide request above
            // has been issued.
            activity.handler = new Handler(Looper.getMainLooper());
            ChatViewRevealTask runnable = new ChatViewRevealTask(activity);
            activity.handler.postDelayed(runnable, 50);
        }
    }
}
