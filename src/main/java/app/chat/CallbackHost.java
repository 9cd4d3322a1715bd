package app.chat;

/**
 * The screen a ClickTargetHolder is made for; the holder only keeps it as the click target.
 */
public interface CallbackHost {
}
