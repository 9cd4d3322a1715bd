package callbacks;

/** The connection-request confirm dialog of ConnectionFragment: keep the request or delete it. */
public interface ConnectionCallback {
    void onAccept();

    void onDelete();
}
