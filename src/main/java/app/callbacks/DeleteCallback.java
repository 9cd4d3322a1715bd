package app.callbacks;

/** Told by ContentDeleter, once per deleted content, of the deleted content's key. */
public interface DeleteCallback {
    void onDeleted(String key);
}
