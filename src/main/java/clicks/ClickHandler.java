package clicks;

import android.view.View;

/**
 * Performs a click on its view from the message queue: UiActionRunnable tag 7 calls dispatchClick()
 * once the view's pending layout and events have run.
 */
public final class ClickHandler {

    // Companion holder; DEFAULT is read when UiActionRunnable's tag 7 runs.
    public static final class Constants {
    }

    public static final Constants DEFAULT = new Constants();

    public final View view;

    public ClickHandler(View view) {
        this.view = view;
    }

    // A disabled or detached view takes no click.
    public void dispatchClick() {
        if (view.isEnabled() && view.isAttachedToWindow()) {
            view.performClick();
        }
    }
}
