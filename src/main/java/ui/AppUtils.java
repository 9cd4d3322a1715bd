package ui;

import android.view.HapticFeedbackConstants;
import android.view.View;

/** Small view helpers of the lock-screen keypad. */
public final class AppUtils {
    private AppUtils() {
    }

    /** A short key-press vibration on the tapped key, as the system keyboard gives. */
    public static void performFeedback(View view) {
        if (view != null) {
            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        }
    }
}
