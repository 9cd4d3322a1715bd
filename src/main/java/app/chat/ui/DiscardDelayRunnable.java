package app.chat.ui;

/**
 * Runs once the discard animation has played out: the mic accepts input again.
 */
public class DiscardDelayRunnable implements Runnable {
    public final ChatInputPanel panel;

    public DiscardDelayRunnable(ChatInputPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.busy = false;
        panel.micButton.setEnabled(true);
    }
}
