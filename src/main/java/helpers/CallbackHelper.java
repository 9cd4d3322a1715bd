package helpers;

import java.util.ArrayList;

/**
 * Holder of the callback list whose class UiActionRunnable tag 13 loads before it invokes its
 * callback.
 */
public final class CallbackHelper {

    public static final ArrayList<String> items = new ArrayList<>();

    private CallbackHelper() {
    }
}
