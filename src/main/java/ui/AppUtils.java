package ui;

import android.view.HapticFeedbackConstants;
import android.view.View;

<<<<<<< HEAD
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
=======
/** Small view helpers of the lock-screen keypad. */
public final class AppUtils {
    private AppUtils() {
    }

    /** A short key-press vibration on the tapped key, as the system keyboard gives. */
    public static void performFeedback(View view) {
        if (view != null) {
            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        }
>>>>>>> helpers2
    }
}
