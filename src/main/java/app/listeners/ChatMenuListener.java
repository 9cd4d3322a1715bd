package app.listeners;

/** Told which entry of a menu dialog was tapped, by the entry's view id. */
public interface ChatMenuListener {
    void onMenuItemSelected(int id);
}
