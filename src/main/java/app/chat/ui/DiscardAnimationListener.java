package app.chat.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * At the end of the discard animation the thrown stop button is hidden and put back in place, and
 * the text input row comes back as after sending.
 */
public class DiscardAnimationListener extends AnimatorListenerAdapter {
    public final ChatInputPanel panel;

    public DiscardAnimationListener(ChatInputPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        View stop = panel.stopButton;
        stop.setVisibility(View.INVISIBLE);
        stop.setTranslationY(0f);
        stop.setRotation(0f);
        stop.setScaleX(1f);
        stop.setScaleY(1f);
        panel.messageInput.setVisibility(View.VISIBLE);
        panel.closeButton.setVisibility(View.VISIBLE);
        panel.voiceButton.setVisibility(View.VISIBLE);
        panel.iconView.setVisibility(View.VISIBLE);
    }
}
