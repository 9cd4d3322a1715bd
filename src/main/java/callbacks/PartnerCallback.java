package callbacks;

import app.listeners.OnPartnerProfileUpdatedListener;

/**
 * Outcome of loading the partner's profile (PartnerLoader) or of saving a profile (User.updateUser):
 * success, failure, or no internet.
 */
public interface PartnerCallback extends OnPartnerProfileUpdatedListener {
    void onSuccess();

    void onFailure();

    void onNoInternet();

    @Override
    default void onProfileUpdated() {
        onSuccess();
    }

    @Override
    default void onOffline() {
        onNoInternet();
    }
}
