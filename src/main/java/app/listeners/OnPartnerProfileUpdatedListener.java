package app.listeners;

/**
 * Told by User.updateUser whether the profile was saved and its upload queued (online), or nothing
 * was saved because the device is offline.
 */
public interface OnPartnerProfileUpdatedListener {
    void onProfileUpdated();

    void onOffline();
}
