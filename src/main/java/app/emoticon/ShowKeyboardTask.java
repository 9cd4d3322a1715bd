/*
 * A Runnable that focuses the stored view and asks for the soft keyboard on it. The request is
 * only an implicit show, and nothing happens if no input service is available.
 */
package app.emoticon;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ShowKeyboardTask implements Runnable {
    public final View view;

    public ShowKeyboardTask(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Focus is requested first because showSoftInput acts on the view that is receiving
            // input.
            view.requestFocus();
            inputMethodManager.showSoftInput(this.view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
