package listeners;

import android.app.Service;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.alravio.withu.workers.UpdateUserWorker;

import app.listeners.OnPartnerProfileUpdatedListener;

/**
 * Follows the upload of a new push token saved on the signed-in user. Online, User.updateUser has
 * already queued the upload; offline, the upload is queued to run once a network is back, so the
 * partner's notifications reach this device again.
 */
public class AddEventListener implements OnPartnerProfileUpdatedListener {
    private static final String TAG = "AddEventListener";
    public final Service service;

    public AddEventListener(Service service) {
        this.service = service;
    }

    @Override
    public void onProfileUpdated() {
        Log.d(TAG, "New push token saved; its upload is queued");
    }

    @Override
    public void onOffline() {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(UpdateUserWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .addTag("update_user_worker").build();
        WorkManager.getInstance(service.getApplicationContext())
                .enqueueUniqueWork("update_user_worker", ExistingWorkPolicy.REPLACE, request);
    }
}
