package app.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.alravio.withu.workers.ConnectionWorker;

import app.emoticon.CoupleHelper;

/**
 * Runs while a sent love request waits for the partner: it watches the couple documents this user
 * started, and once the partner accepted one it hands over to ConnectionWorker (which stores the
 * couple and tells the screens) and stops. Disconnecting stops it too.
 */
public class ConnectionService extends Service {

    public ListenerRegistration registration;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null || user.getEmail() == null || CoupleHelper.isConnected()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (registration == null) {
            registration = FirebaseFirestore.getInstance().collection("couples")
                    .whereEqualTo("user_one_email", user.getEmail())
                    .whereEqualTo("connection", true)
                    .addSnapshotListener((snapshot, error) -> {
                        if (error == null && snapshot != null && !snapshot.isEmpty()) {
                            // The worker confirms the connection with the partner the couple names, as
                            // CoupleHelper.isConnected starts it.
                            Data input = new Data.Builder()
                                    .putString("email", snapshot.getDocuments().get(0).getString("user_two_email"))
                                    .putString("action", "confirm_connection_action").build();
                            WorkManager.getInstance(this).enqueueUniqueWork("connectionWorker", ExistingWorkPolicy.REPLACE,
                                    new OneTimeWorkRequest.Builder(ConnectionWorker.class).setInputData(input).build());
                            stopSelf();
                        }
                    });
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (registration != null) registration.remove();
        registration = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
