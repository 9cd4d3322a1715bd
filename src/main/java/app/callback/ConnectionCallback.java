package app.callback;

/** The two buttons of CommonDialog: connect (confirm) and cancel. */
public interface ConnectionCallback {
    void onConnect();

    void onCancel();
}
