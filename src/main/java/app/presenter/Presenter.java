package app.presenter;

/**
 * A screen's presenter that a confirm dialog reports to: onConfirmed runs the confirmed action.
 */
public interface Presenter {
    void onConfirmed();
}
