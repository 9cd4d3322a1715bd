/*
 * Handles a Task success result with one of five handlers, chosen by kind. target holds the object
 * that handler works on, and the result is cast to the type that handler expects. Kind 0 and the
 * default case send a profile-update notification to the partner. Kind 1 shows an anniversary
 * toast and enqueues an event update job. Kind 2 copies connection details from a query into a
 * ConnectionWorker. Kind 3 compares remote and local sticker counts to decide whether to fetch
 * stickers. Callers must pair each kind with the matching target type, or the cast throws
 * ClassCastException.
 */
package app.ui.listeners;

import android.widget.Toast;

import app.emoticon.JsonUtils;
import app.emoticon.MediaFiles;
import app.notify.PartnerNotifier;
import app.store.DataStore;
import app.ui.AppPrefs;
import app.chat.HomeFragment;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.alravio.withu.R;
import com.alravio.withu.application.WITHU;
import com.alravio.withu.model.User;
import com.alravio.withu.modules.emoticongifkeyboard.stickers.Sticker;
import com.alravio.withu.modules.emoticongifkeyboard.stickers.StickerEntityInfo;
import com.alravio.withu.ui.activities.MainActivity;
import com.alravio.withu.workers.ConnectionWorker;
import com.alravio.withu.workers.EventUpdateWorker;
import com.alravio.withu.workers.StickerFetchWorker;
import com.alravio.withu.workers.UpdateUserWorker;

import io.objectbox.query.QueryBuilder;

import java.util.HashMap;
import java.util.List;

import network.NetworkMonitor;
import handlers.CaptionSuccessListener;

final public class DispatchSuccessListener implements OnSuccessListener {
    /**
     * Selects the branch in onSuccess: 0 to 3 pick specific handlers, and any other value falls to
     * the UpdateUserWorker handler.
     */
    public final int kind;
    /**
     * Object the chosen branch casts and acts on: a FirebaseUser, HomeFragment, ConnectionWorker,
     * StickerFetchWorker or UpdateUserWorker, depending on kind.
     */
    public final Object target;

    public DispatchSuccessListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onSuccess(Object o) {
        switch(kind) {
            case 0:
                final FirebaseUser user = (FirebaseUser) target;
                final Void result = (Void) o;
                try {
                    // The payload is the user's email plus an updateType of profile, serialized to
                    // JSON before it is sent. Any exception while building or sending it is caught
                    // here, so this branch never throws.
                    HashMap<String,Object> map = new HashMap<>();
                    map.put("email", user.getEmail());
                    map.put("updateType", "profile");

                    String encoded = JsonUtils.toJson(map);

                    PartnerNotifier task= new PartnerNotifier();
                    task.sendPartnerNotification(encoded);
                } catch (Exception e) {
                }
                break;
            case 1:
                final HomeFragment fragment = (HomeFragment) target;
                // Throws if the fragment target is null, before any fragment call is made.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");

                // isAdded skips the toast and scheduling once the fragment is detached, since
                // getString needs an attached fragment and getActivity would return null.
                if (fragment.isAdded()) {
                    Toast toast= Toast.makeText(fragment.getActivity(),
                            fragment.getString(R.string.anniversary_update),
                            Toast.LENGTH_SHORT);
                    toast.show();

                    MainActivity mainActivity= (MainActivity) fragment.getActivity();
                    kotlin.jvm.internal.Intrinsics.checkNotNull(mainActivity);

                    NetworkMonitor networkMonitor= NetworkMonitor.getInstance();

                    // The event update job is scheduled only while the device reports a
                    // connection; otherwise nothing is enqueued.
                    if (networkMonitor.isConnected()) {
                        androidx.work.OneTimeWorkRequest.Builder workRequestBuilderImpl= new androidx.work.OneTimeWorkRequest.Builder(EventUpdateWorker.class);
                        workRequestBuilderImpl.addTag("eventUpdateWorker");
                        androidx.work.OneTimeWorkRequest mWork= workRequestBuilderImpl.build();
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(mWork,
                                "Builder(EventUpdateWorke…\n                .build()");
                        androidx.work.OneTimeWorkRequest oneTimeWorkRequest= mWork;

                        // Unique work named eventUpdateWorker with the REPLACE policy cancels any
                        // pending request of the same name, so repeated successes leave at most
                        // one such job queued.
                        androidx.work.WorkContinuation mWorkManger = androidx.work.WorkManager.getInstance(WITHU.getInstance())
                                .beginUniqueWork("eventUpdateWorker", androidx.work.ExistingWorkPolicy.REPLACE, oneTimeWorkRequest);

                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(mWorkManger, "getInstance(WITHU.getApp…  mWork\n                )");
                        mWorkManger.enqueue();
                    }
                }
                break;
            case 2:
                final ConnectionWorker connectionWorker= (ConnectionWorker) target;
                final QuerySnapshot snapshot= (QuerySnapshot) o;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(connectionWorker, "this$0");

                // Each existing document overwrites the same worker fields, so when the query
                // returns several documents the last one wins.
                if (snapshot != null && !snapshot.getDocuments().isEmpty()) {
                    for (DocumentSnapshot dSnapshot : snapshot.getDocuments()) {
                        if (dSnapshot != null && dSnapshot.exists()) {
                            connectionWorker.coupleRoomKey= dSnapshot.getId();

                            connectionWorker.partnerEmail= dSnapshot.getString("user_two_email");
                            connectionWorker.partnerUserId= dSnapshot.getString("user_two_uid");

                            boolean pendingAcceptance= false;

                            // A missing connection field leaves requestPending false.
                            if (dSnapshot.getBoolean("connection") != null) {
                                Boolean connection= dSnapshot.getBoolean("connection");
                                kotlin.jvm.internal.Intrinsics.checkNotNull(connection);
                                pendingAcceptance= connection;
                            }
                            connectionWorker.requestPending= pendingAcceptance;
                        }
                    }
                    // requestSent becomes true whenever the query returned at least one document,
                    // whether or not the confirmation below runs.
                    AppPrefs.putBooleanPref("requestSent", true);

                    // confirmConnection runs only when the partner email and room key pass
                    // MediaFiles.isValidString and the connection flag read above was true.
                    if (MediaFiles.isValidString(connectionWorker.partnerEmail)
                            && MediaFiles.isValidString(connectionWorker.coupleRoomKey)
                            && MediaFiles.isValidString(connectionWorker.partnerEmail)
                            && connectionWorker.requestPending) {
                        String userListKey= "user_one_uid";
                        connectionWorker.confirmConnection(userListKey, 1);
                    }
                }
                break;
            case 3:
                final StickerFetchWorker stickerFetchWorker= (StickerFetchWorker) target;
                final DocumentSnapshot dSnapshot= (DocumentSnapshot) o;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stickerFetchWorker, "this$0");

                if (dSnapshot != null && dSnapshot.exists()) {
                    // A document with no count field counts as zero remote stickers, which can
                    // never exceed the local count, so it always leads to the completion
                    // broadcast.
                    long remoteStickers= 0;
                    if (dSnapshot.getLong("count") != null) {
                        remoteStickers= dSnapshot.getLong("count");
                        kotlin.jvm.internal.Intrinsics.checkNotNull(remoteStickers);
                    }
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(remoteStickers, "if (dSnapshot.getLong(Ap…Constants.COUNT)!! else 0");

                    kotlin.jvm.internal.Intrinsics.checkNotNull(stickerFetchWorker.stickerStore);

                    QueryBuilder<Sticker> queryBuilder =
                            DataStore.boxStore.j(Sticker.class).e();
                    queryBuilder.w(StickerEntityInfo.IS_PARENT, false);
                    List<Sticker> sticker= queryBuilder.c().q();

                    // localImages becomes the size of the returned list, or stays zero when that
                    // list is null or empty.
                    long localImages= 0;

                    if (sticker != null && !sticker.isEmpty()) {
                        localImages= sticker.size();
                    }
                    // Example: a remote count of 40 with 32 local stickers starts a fetch whose
                    // result goes to CaptionSuccessListener mode 6. A remote count of 32 or fewer
                    // goes straight to the completion broadcast.
                    if (remoteStickers > localImages) {
                        try {
                            kotlin.jvm.internal.Intrinsics.checkNotNull(stickerFetchWorker.stickersRef);
                            stickerFetchWorker.stickersRef.get().addOnSuccessListener(
                                    new CaptionSuccessListener(stickerFetchWorker, 6));
                        } catch (Exception e) {
                            // If starting the fetch throws, this falls back to the same completion
                            // broadcast as the no-fetch paths.
                            stickerFetchWorker.broadcastFlag("fetch_server_restore_complete",
                                    "com.example.withu.restore");
                        }
                    } else {
                        stickerFetchWorker.broadcastFlag("fetch_server_restore_complete",
                                "com.example.withu.restore");
                    }
                } else {
                    // A missing or non-existent counter document is handled like having nothing to
                    // fetch.
                    stickerFetchWorker.broadcastFlag("fetch_server_restore_complete",
                            "com.example.withu.restore");
                }
                break;
            default:
                // Any kind other than 0 to 3 lands here and expects an UpdateUserWorker target. A
                // null user or email throws inside the try and is caught, so no notification is
                // sent.
                final UpdateUserWorker worker= (UpdateUserWorker) target;
                final Void result4= (Void) o;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(worker, "this$0");

                try {
                    HashMap<String, Object> pingData = new HashMap<>();
                    User user2= worker.user;

                    kotlin.jvm.internal.Intrinsics.checkNotNull(user2);
                    String email= user2.getEmail();

                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(email, "mUser!!.getEmail()");
                    pingData.put("email", email);
                    pingData.put("updateType", "profile");

                    String encodedData = JsonUtils.toJson(pingData);

                    PartnerNotifier pingPartnerTask = new PartnerNotifier();
                    pingPartnerTask.sendPartnerNotification(encodedData);
                } catch (Exception e) {
                }
        }
    }
}
