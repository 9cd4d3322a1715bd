/*
 * Keeps the composer's send and voice buttons in step with the text: blank input after trimming
 * shows the voice button and hides send, any other text does the reverse. Each change sets
 * visibility and runs a 100 ms scale animation, and neither button is shown while the panel is
 * locked.
 */
package app.chat.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class InputTextWatcher implements TextWatcher {
    public final ChatInputPanel panel;

    public InputTextWatcher(ChatInputPanel panel) {
        this.panel = panel;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace counts as empty, so "  " shows the voice button.
        if (s.toString().trim().isEmpty()) {
            // Visibility checks mean repeated keystrokes do not restart the animation.
            if (this.panel.sendButton.getVisibility() != View.GONE) {
                this.panel.sendButton.setVisibility(View.GONE);
                // Scaling to zero after hiding leaves the button at zero size, so the next show
                // grows it from nothing.
                this.panel.sendButton.animate().scaleX(0.0f).scaleY(0.0f).setDuration(100L).setInterpolator(new LinearInterpolator()).start();
            }
            if (this.panel.voiceButton.getVisibility() != View.VISIBLE && !this.panel.locked) {
                this.panel.voiceButton.setVisibility(View.VISIBLE);
                this.panel.voiceButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100L).setInterpolator(new LinearInterpolator()).start();
                return;
            }
            return;
        }
        if (this.panel.sendButton.getVisibility() != View.VISIBLE && !this.panel.locked) {

            this.panel.sendButton.setVisibility(View.VISIBLE);

            this.panel.sendButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100L).setInterpolator(new LinearInterpolator()).start();
        }
        if (this.panel.voiceButton.getVisibility() != View.GONE) {
            this.panel.voiceButton.setVisibility(View.GONE);
            this.panel.voiceButton.animate().scaleX(0.0f).scaleY(0.0f).setDuration(100L).setInterpolator(new LinearInterpolator()).start();
        }
    }
}
