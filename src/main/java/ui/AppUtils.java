package ui;

import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Small view helpers of the lock screens.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /** A short key-press vibration, as the keypad keys give. */
    public static void performFeedback(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
    }
}
