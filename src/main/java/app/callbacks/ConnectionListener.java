package app.callbacks;

/** Outcome of accepting a connection request: the couple was connected, or the update failed. */
public interface ConnectionListener {
    void onSuccess();

    void onFailure();
}
