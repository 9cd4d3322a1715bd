package app.callbacks;

/** Told the path of the picture made ready for upload, or the error text when that failed. */
public interface MediaPickCallback {
    void onSuccess(String path);

    void onError(String error);
}
