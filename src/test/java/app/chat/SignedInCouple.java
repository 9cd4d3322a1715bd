package app.chat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Executor;

import app.store.DataStore;
import app.ui.AppPrefs;

/** The state the Home, Notes and Calendar screens need: a signed-in user paired with a partner. */
public final class SignedInCouple {

    /**
     * WorkManager as its test helper builds it: an in-memory database, work run at once on the
     * calling thread, so one idle() after it runs what it posts to the main looper (and in this
     * process: Robolectric leaves the application's process name unset).
     */
    public static void startWorkManager() {
        startWorkManager(Runnable::run);
    }

    /** The same, with doWork run by worker, e.g. a thread of its own as on a device. */
    public static void startWorkManager(Executor worker) {
        Context app = RuntimeEnvironment.getApplication();
        WorkManagerImpl.setDelegate(WorkManagerImplExtKt.createTestWorkManager(app,
                new Configuration.Builder().setExecutor(worker).setTaskExecutor(Runnable::run)
                        .setDefaultProcessName(app.getPackageName()).build(),
                new WorkManagerTaskExecutor(Runnable::run)));
    }

    /**
     * EventBus's default bus belongs to the process and outlives the test's application: the
     * screens an earlier test left open (never destroyed) are still registered on it and would act
     * on this test's events with that test's state, e.g. a HomeFragment's PartnerLoader writing
     * its partner id into this test's preferences. A new bus, as a new process has.
     */
    public static void startEventBus() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    static String start() {
        startWorkManager();
        startEventBus();
        // The store singleton outlives the test's application: point it at this one's store.
        new DataStore();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@example.com", "secret12");
        idle();
        AppPrefs.putStringPref("mineEmail", "ana@example.com");
        AppPrefs.putBooleanPref("email_check_shown", true);
        AppPrefs.putBooleanPref("requestSent", true);
        AppPrefs.putBooleanPref("requestAccepted", true);
        AppPrefs.putBooleanPref("connection", true);
        AppPrefs.putStringPref("coupleRoomKey", "room-1");
        AppPrefs.putStringPref("partner_USER_ID", "uid-ben");
        AppPrefs.putStringPref("partnerEmail", "ben@example.com");
        AppPrefs.putIntPref("myPosition", 0);
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DocumentSnapshot read(String path) {
        String[] parts = path.split("/");
        DocumentReference doc = FirebaseFirestore.getInstance().collection(parts[0]).document(parts[1]);
        for (int i = 2; i < parts.length; i += 2) doc = doc.collection(parts[i]).document(parts[i + 1]);
        Task<DocumentSnapshot> task = doc.get();
        idle();
        return task.getResult();
    }
}
