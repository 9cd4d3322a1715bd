package app.work.callbacks;

import android.content.Intent;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.alravio.withu.model.EventIntent;
import com.alravio.withu.model.User;
import com.alravio.withu.workers.SocialImageUploadWorker;
import com.alravio.withu.workers.UpdateUserWorker;

import org.greenrobot.eventbus.EventBus;

import app.listeners.OnPartnerProfileUpdatedListener;

/**
 * Follows the save of the profile picture URL taken from the social sign-in. Saved: the profile
 * screens are told to reload the user. Offline: the user is kept in the local store with its new
 * URL and the upload waits for a network.
 */
public final class UserImageUpdateListener implements OnPartnerProfileUpdatedListener {
    public final SocialImageUploadWorker worker;
    public final User user;

    public UserImageUpdateListener(SocialImageUploadWorker worker, User user) {
        this.worker = worker;
        this.user = user;
    }

    @Override
    public void onProfileUpdated() {
        Intent intent = new Intent("com.example.withu.user");
        intent.putExtra("is_partner_update", false);
        EventBus.getDefault().post(new EventIntent(intent));
    }

    @Override
    public void onOffline() {
        if (worker.preferences != null) {
            worker.preferences.saveUser(user);
        }
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(UpdateUserWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .addTag("update_user_worker").build();
        WorkManager.getInstance(worker.getApplicationContext())
                .enqueueUniqueWork("update_user_worker", ExistingWorkPolicy.REPLACE, request);
    }
}
