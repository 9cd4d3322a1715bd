/*
 * Routes many unrelated callback interfaces through one object that holds a target and an integer
 * type code. Each callback method casts target to the class it expects and then either runs app
 * logic in place or passes the call on to a static helper on that class. Methods with more than
 * one branch choose by callbackType, and each method reads the code on its own, so a number such
 * as 9 only has meaning inside the method that tests it. Whoever builds the dispatcher must pair
 * the code with a target of the matching class, or the cast throws ClassCastException when the
 * callback fires.
 */
package app.handlers;

import android.content.Intent;
import android.os.Build;
import android.view.Display;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.google.android.exoplayer2.video.VideoFrameReleaseHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.database.android.AndroidAuthTokenProvider;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.alravio.withu.R;
import com.alravio.withu.helper.NoChangingBackgroundTextInputLayout;
import com.alravio.withu.model.User;
import com.alravio.withu.modules.customviews.CustomTextInputEditText;
import com.alravio.withu.services.backup.DropBoxDownloader;
import com.alravio.withu.services.backup.GoogleDownloader;
import com.alravio.withu.services.backup.GoogleUploader;
import com.alravio.withu.ui.activities.LoginActivity;
import com.alravio.withu.ui.activities.MainActivity;
import com.alravio.withu.ui.activities.MapLocateActivity;
import com.alravio.withu.ui.activities.PlanActivity;
import com.alravio.withu.ui.activities.ProfileActivity;

import app.chat.BackupFragment;
import app.emoticon.MediaFiles;
import app.functions.ResultCallback;
import app.backup.ProgressOutputStream;
import app.res.ResourceIds;
import io.reactivex.rxjava3.functions.Consumer;
import app.store.DataStore;
import app.ui.AppPrefs;
import app.ui.listeners.MainWallpaperDialogListener;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

/**
 * One instance serves a single target and a single behaviour for its whole life, since both fields
 * are final.
 */
public final class ActivityCallbackDispatcher implements ResultCallback, VideoFrameReleaseHelper.DisplayHelper.Listener,
        Deferred.DeferredHandler, Continuation, ProgressOutputStream.ProgressListener, ActivityResultCallback,
        Consumer, GoogleMap.OnCameraMoveListener, PurchaseHistoryResponseListener {

    // Selects which behaviour the shared callback methods run for the target.
    public final int callbackType;
    /**
     * The object every callback acts on; its runtime class must match what the called method and
     * callbackType cast it to.
     */
    public final Object target;

    /**
     * Stores the pair unchanged and does no checking; a mismatch shows up only when a callback
     * fires.
     */
    public ActivityCallbackDispatcher(Object target, int callbackType) {
        this.callbackType = callbackType;
        this.target = target;
    }

    /**
     * Picks the newest purchase from the billing history and hands it to the PlanActivity target.
     * Any non-zero response code (0 is the billing library's OK), a null list or an empty list
     * leads straight to handlePurchase(null).
     */
    @Override
    public void onPurchaseHistoryResponse(BillingResult it, List historyList) {
        PlanActivity owner = (PlanActivity)target;
        Purchase purchase = null;
        if (it.getResponseCode() != 0 || historyList == null || historyList.isEmpty()) {
            owner.handlePurchase(null);
        } else {
            // Starts at 0, so only records with a positive purchase time can be chosen; if none
            // qualifies, purchase stays null.
            long lastPurchaseTime = 0L;
            Iterator iterator = historyList.iterator();

            // Keep the most recent purchase from the history.
            while (iterator.hasNext()) {
                Object purchaseHistoryRecord = iterator.next();
                PurchaseHistoryRecord purchaseHistoryRecord1 = (PurchaseHistoryRecord) purchaseHistoryRecord;
                // Example: records with times 100, 300 and 200. 100 beats 0, 300 beats 100, and
                // 200 does not beat 300, so the 300 record is the one rebuilt. Because the test is
                // strict, the earlier of two equal times wins, and null entries are skipped.
                if (purchaseHistoryRecord1 != null && purchaseHistoryRecord1.getPurchaseTime() > lastPurchaseTime) {
                    lastPurchaseTime = purchaseHistoryRecord1.getPurchaseTime();
                    try {
                        // Rebuilds a Purchase from the record's raw JSON and signature. A
                        // JSONException is only printed, and purchase keeps whatever was chosen
                        // before.
                        purchase = new Purchase(purchaseHistoryRecord1.getOriginalJson(), purchaseHistoryRecord1.getSignature());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Also reached when no record qualified, so handlePurchase must accept null.
            owner.handlePurchase(purchase);
        }
    }

    /**
     * The Boolean argument is the outcome of a permission request. Type 10 serves MainActivity,
     * and every other type serves BackupFragment.
     */
    @Override
    public void accept(Object object) {
        switch (callbackType){
            case 10:
                MainActivity owner1 = (MainActivity) target;
                Boolean it1 = (Boolean) object;

                if (it1) {
                    // On a grant, opens a list dialog backed by the wallpaper adapter; clicks on
                    // its items go to MainWallpaperDialogListener.
                    new AlertDialog.Builder(owner1.context)
                            .setAdapter(owner1.wallpaperAdapter, new MainWallpaperDialogListener(owner1))
                            .show();
                } else {
                    Toast.makeText(owner1.context, owner1.getString(R.string.permission_request_denied), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                BackupFragment owner2 = (BackupFragment) target;

                Boolean it2 = (Boolean) object;
                if (it2) {
                    // Gives up if the fragment is detached or its activity is finishing.
                    // requireActivity would throw on a detached fragment, and no restore starts
                    // for a closing screen.
                    if (owner2.getActivity() == null || owner2.requireActivity().isFinishing()) {
                        break;
                    }
                    Intent intent2 = new Intent(owner2.getActivity(), GoogleUploader.class);
                    TabLayout tabLayout = owner2.tabLayout;
                    int tabLayoutPosition = tabLayout.getSelectedTabPosition();
                    // Tab position 1 picks the DropBoxDownloader service. Any other position,
                    // including -1 when no tab is selected, picks GoogleDownloader.
                    if (tabLayoutPosition == 1) {
                        intent2 = new Intent(owner2.getActivity(), DropBoxDownloader.class);
                        Toast.makeText(owner2.getActivity(), "Restore initiated for Dropbox. See Notification for Details.", Toast.LENGTH_LONG).show();
                    } else {
                        intent2 = new Intent(owner2.getActivity(), GoogleDownloader.class);
                        Toast.makeText(owner2.getActivity(), "Restore initiated for Google Drive. See Notification for Details.", Toast.LENGTH_LONG).show();
                    }
                    // From Android O on, startForegroundService is used; older releases use plain
                    // startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        owner2.requireActivity().startForegroundService(intent2);
                    } else {
                        owner2.requireActivity().startService(intent2);
                    }
                }
                else if (owner2.getActivity() != null) {
                    // A denial shows a toast only while the fragment is still attached.
                    Toast.makeText(owner2.getActivity(), R.string.permission_request_denied, Toast.LENGTH_LONG).show();
                }
                break;
        }

    }

    /**
     * Continuation step that resets the WorkCoordinator target. It ignores the incoming task and
     * always yields null as the continued result.
     */
    @Override
    public Object apply(Object obj) {
        WorkCoordinator coordinator = (WorkCoordinator) target;
        coordinator.reset();

        return null;
    }

    @Override
    public void onActivityResult(Object result) {

        // Type 9 handles a LoginActivity result; every other type handles a ProfileActivity
        // result.
        switch (callbackType){
            case 9:
                LoginActivity owner5 = (LoginActivity) target;
                ActivityResult it5 = (ActivityResult) result;
                // -1 is Activity.RESULT_OK. A stored "mineEmail" preference is also required; its
                // user record is looked up in the session store and passed to navigateAfterLogin.
                // Any other result does nothing.
                if (it5.getResultCode() == -1 && AppPrefs.getStringPrefOrNull("mineEmail") != null) {
                    DataStore sessionStore = owner5.sessionManager;
                    User userDetail = sessionStore.getUserByEmail(AppPrefs.getStringPrefOrNull("mineEmail"));
                    owner5.navigateAfterLogin(userDetail);
                }
                break;
            default:
                ProfileActivity owner = (ProfileActivity) target;
                ActivityResult it = (ActivityResult) result;

                if (it.getResultCode() == -1) {
                    Intent data = it.getData();

                    // Only the viewer's own profile is changed, and only when the result carried
                    // an Intent.
                    if (owner.isOwnProfile && data != null) {
                        String gender = data.getStringExtra("gender");
                        // The gender screen's back key returns its choice as a gender update.
                        if (gender == null && "gender_update".equals(data.getStringExtra("_edit_type"))) {
                            gender = data.getStringExtra("status");
                        }

                        // Only a value that passes isValidString is applied. The order matters:
                        // the user is changed in memory, then saved, then the view is rebound. The
                        // gender field is rechecked last, so its required-field state reflects the
                        // new value.
                        if (MediaFiles.isValidString(gender)) {
                            User profileUser = owner.user;
                            profileUser.gender = gender;
                            DataStore repository = owner.userRepository;
                            repository.saveUser(owner.user);
                            owner.bindUserInfo();
                            owner.getValidator().validateRequiredField((NoChangingBackgroundTextInputLayout)owner.findCachedView(ResourceIds.ll_gender),
                                    (CustomTextInputEditText)owner.findCachedView(ResourceIds.tv_gender),
                                    owner.getString(R.string.select_gender));
                        }
                    }
                }
                break;

        }

    }

    @Override
    public void onCameraMove() {

        // Records the wall-clock time of every camera move in createdAt.
        MapLocateActivity owner = (MapLocateActivity)target;
        owner.createdAt = System.currentTimeMillis();
    }

    @Override
    public void handle(Provider provider) {
        // Type 2 passes target and provider to the static helper on
        // CrashlyticsNativeComponentDeferredProxy; every other type uses the one on
        // AndroidAuthTokenProvider.
        switch (this.callbackType){
            case 2:
                CrashlyticsNativeComponentDeferredProxy.a((CrashlyticsNativeComponentDeferredProxy) target, provider);
                return;
            default:
                AndroidAuthTokenProvider.a((AndroidAuthTokenProvider) target, provider);
        }

    }

    @Override
    public void onDefaultDisplayChanged(Display display) {

        // Passes the target and the new display on to the static helper of
        // VideoFrameReleaseHelper.
        VideoFrameReleaseHelper.a((VideoFrameReleaseHelper) target, display);
    }

    @Override
    public Object then(Task task) throws Exception {
        // Types 4, 5 and 6 expect a DocumentReference, a FirebaseFirestore and the public
        // Transaction target. Any other type expects the core Transaction. The helper's return
        // value becomes the continuation's result, and anything it throws fails the resulting
        // Task.
        switch (this.callbackType){
            case 4:
                return CollectionReference.d((DocumentReference) target, task);
            case 5:
                return FirebaseFirestore.a((FirebaseFirestore) target, task);
            case 6:
                return Transaction.a((Transaction) target, task);
            default:
                return com.google.firebase.firestore.core.Transaction.b((com.google.firebase.firestore.core.Transaction) target, task);
        }

    }
}
