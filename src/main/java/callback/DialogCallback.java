package callback;

/**
 * Passed along with a styled dialog (DataStore.showStyledDialog) by the screen that shows it; the
 * dialog's own buttons carry the actions, so no member is called on it.
 */
public interface DialogCallback {
}
