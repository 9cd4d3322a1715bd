/*
 * Callback for keyboard height, in pixels, and orientation from KeyboardPopup.
 */
package app.popup;

public interface PopupListener {

    void onKeyboardChanged(int keyboardHeight,int orientation_);
}
