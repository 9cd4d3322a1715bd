package app.callback;

/** Told which entry of the chat screen's top menu was tapped, by the entry's view id. */
public interface ChatMenuListener {
    void onMenuItemClick(long id);
}
