/*
 * Routes many callback interfaces through one object that holds a target and an integer type code.
 * Each method casts target to the class it expects and then either runs app logic in place or
 * passes the call on to a static helper on that class. accept, execute, handle and then branch on
 * callbackType, and each reads the code separately, so the same number can mean different targets
 * in different methods. App-side branches handle SKU display, permission outcomes for image
 * loading, location, the ringtone picker and backup, sign-in results and download progress. The
 * caller must pair the code with a target of the matching class, or the cast fails when the
 * callback fires.
 */
package app.handlers;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.downloader.OnProgressListener;
import com.downloader.Progress;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.exoplayer2.decoder.OutputBuffer;
import com.google.android.exoplayer2.extractor.BinarySearchSeeker;
import com.google.android.exoplayer2.extractor.FlacStreamMetadata;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.scheduler.RequirementsWatcher;
import com.google.android.exoplayer2.text.SimpleSubtitleDecoder;
import com.google.android.exoplayer2.text.SubtitleOutputBuffer;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.RandomTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.AnalyticsDeferredProxy;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;
import com.google.firebase.crashlytics.internal.common.Utils;
import com.google.firebase.database.android.AndroidAppCheckTokenProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.auth.FirebaseAuthCredentialsProvider;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.alravio.withu.R;
import com.alravio.withu.helper.CircularProgressBar;
import com.alravio.withu.modules.glide.GlideImageLoader;
import com.alravio.withu.services.Downloader;
import com.alravio.withu.services.backup.DropBoxUploader;
import com.alravio.withu.services.backup.GoogleUploader;
import com.alravio.withu.ui.activities.FullViewerActivity;
import com.alravio.withu.ui.activities.LoginActivity;
import com.alravio.withu.ui.activities.MapLocateActivity;
import com.alravio.withu.ui.activities.PlanActivity;
import com.alravio.withu.ui.activities.SettingsActivity;

import app.adapters.MediaHelpers;
import app.chat.BackupFragment;
import app.dialog.TableDialog;
import app.events.ChangeSource;
import app.functions.ResultCallback;
import app.glide2.AppRequestOptions;
import app.listeners.TaskCompleteListener;
import app.res.ResourceIds;
import io.reactivex.rxjava3.functions.Consumer;
import app.ui.AppPrefs;
import views.ViewUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Both fields are final, so each instance is fixed to one target and one behaviour.
 */
public final class CallbackDispatcher implements ResultCallback, SynchronizationGuard.CriticalSection,
        BinarySearchSeeker.SeekTimestampConverter, RequirementsWatcher.Listener, OutputBuffer.Owner,
        TrackSelectionUtil.AdaptiveTrackSelectionFactory, AnalyticsEventLogger, Continuation,
        Deferred.DeferredHandler, Consumer, ActivityResultCallback, TableDialog.TableHost,
        ChangeSource.Listener, OnProgressListener {

    // Selects which behaviour the shared callback methods run for the target.
    public final int callbackType;
    /**
     * The object every callback acts on; it must be of the class the called method and
     * callbackType cast to.
     */
    public final Object target;

    /**
     * Stores the pair without checking; a mismatch surfaces only at callback time.
     */
    public CallbackDispatcher(Object target, int callbackType) {
        this.callbackType = callbackType;
        this.target = target;
    }

    /**
     * Applies up to the first three SKU details to the PlanActivity target, in list order; entries
     * beyond the third are ignored. Example: a two-item list calls applySkuDetails twice and then
     * shows the bottom sheet. With response code 0, an empty list still shows the sheet with
     * nothing applied.
     */
    public void showSkuDetails(BillingResult result, List<SkuDetails> skuDetailsList) {
        PlanActivity owner = (PlanActivity) target;
        if (result.getResponseCode() == 0 && skuDetailsList != null) {
            if (skuDetailsList.size() >= 1) {
                SkuDetails skuDetail = skuDetailsList.get(0);
                owner.applySkuDetails(skuDetail);
            }

            if (skuDetailsList.size() >= 2) {
                SkuDetails skuDetail2 = skuDetailsList.get(1);
                owner.applySkuDetails(skuDetail2);
            }

            if (skuDetailsList.size() >= 3) {
                SkuDetails skuDetail3 = skuDetailsList.get(2);
                owner.applySkuDetails(skuDetail3);
            }
            LinearLayoutCompat bottomSheet = (LinearLayoutCompat) owner.findViewById(ResourceIds.bottomSheet);
            bottomSheet.setVisibility(View.VISIBLE);

        } else {
            // A non-zero code or a null list hides the sheet with INVISIBLE, which keeps its
            // layout space, unlike GONE.
            LinearLayoutCompat bottomSheet = (LinearLayoutCompat) owner.findViewById(ResourceIds.bottomSheet);
            bottomSheet.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void accept(Object object) {
        // The Boolean is a permission outcome. 15 serves FullViewerActivity, 17 MapLocateActivity
        // and 20 SettingsActivity; every other type serves BackupFragment's backup.
        switch (callbackType){
            case 15:
                FullViewerActivity owner0 = (FullViewerActivity) target;
                Boolean it = (Boolean) object;
                if (it) {
                    Context context = owner0.fullView.getContext();
                    AppCompatImageView imageView = owner0.fullView;
                    CircularProgressBar progressBar = owner0.progressDownload;
                    // Switches the bar to determinate before loading so the loader can show real
                    // progress. The memory cache is skipped so the image is fetched again rather
                    // than taken from memory, and a failed load shows the large error icon.
                    progressBar.setIndeterminate(false);
                    new GlideImageLoader(imageView, progressBar, context, null, null)
                            .load(owner0.mediaLink, ((AppRequestOptions) MediaHelpers
                                    .createBuilder(R.drawable.error_icon_padding_large)).skipMemoryCache(true));
                } else {
                    Toast.makeText(owner0.mActivity, owner0.getString(R.string.permission_request_denied), Toast.LENGTH_LONG).show();
                }
                break;

            case 17:
                MapLocateActivity owner3 = (MapLocateActivity) target;
                boolean allow = (Boolean) object;

                if (allow) {
                    // Builds the client at most once. If apiClient already exists, or
                    // activityContext is null, a grant does nothing more.
                    if (owner3.apiClient == null) {
                        AppCompatActivity activity = owner3.activityContext;
                        if (activity != null) {

                            // The activity itself receives the connection and failure callbacks;
                            // connect() returns at once and reports through them.
                            owner3.apiClient = new GoogleApiClient.Builder(activity)
                                    .addApi(LocationServices.API)
                                    .addConnectionCallbacks(owner3)
                                    .addOnConnectionFailedListener(owner3)
                                    .build();
                            GoogleApiClient googleApiClient = owner3.apiClient;
                            googleApiClient.connect();

                            // Checks the device's location settings against a high-accuracy
                            // request. The check's outcome goes to a TaskCompleteListener of type
                            // 2 on the same activity.
                            LocationRequest locationRequest = LocationRequest.create();
                            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                                    .addLocationRequest(locationRequest);
                            builder.setAlwaysShow(true);
                            SettingsClient settingsClient = LocationServices.getSettingsClient(owner3.activityContext);
                            Task settingsTask = settingsClient.checkLocationSettings(builder.build());
                            settingsTask.addOnCompleteListener(new TaskCompleteListener(owner3, 2));
                        }
                    }
                } else {
                    // On a denial, the location switch is turned back off so it matches the
                    // missing permission.
                    SwitchCompat switchCompat = (SwitchCompat) owner3.findViewCached(ResourceIds.switch_location);
                    switchCompat.setChecked(false);
                    Toast.makeText(owner3.activityContext, owner3.getString(R.string.permission_request_denied), Toast.LENGTH_LONG).show();
                }
                break;

            case 20:
                SettingsActivity owner1 = (SettingsActivity) target;
                Boolean it1 = (Boolean) object;

                if (it1) {
                    // Opens the system ringtone picker for notification sounds, with "default" and
                    // "silent" entries enabled.
                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
                    String lastRingtone = AppPrefs.getNotificationRingtone();
                    // Preselects an entry from the stored setting. With no stored value, the
                    // system default notification sound is preselected. An empty stored value maps
                    // to a null URI, which the picker shows as its silent entry. Any other value
                    // is parsed as a URI.
                    if (lastRingtone != null) {
                        if (lastRingtone.length() == 0) {
                            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                        } else {
                            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(lastRingtone));
                        }
                    } else {
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
                    }

                    final ActivityResultLauncher<Intent> launcher = owner1.getFilePickerLauncher();
                    // If the activity has no launcher, the picker is not opened and nothing is
                    // reported.
                    if (launcher != null) {
                        launcher.launch(intent, null);
                    }
                } else {
                    Toast.makeText(owner1.activity, owner1.getString(R.string.permission_request_denied), Toast.LENGTH_LONG).show();
                }

                break;

            default:
                BackupFragment owner2 = (BackupFragment) target;

                Boolean it2 = (Boolean) object;
                // A grant only starts a backup while the fragment is attached and its activity is
                // not finishing; otherwise nothing happens, not even a toast.
                if (it2 && owner2.getActivity() != null && !owner2.requireActivity().isFinishing()) {
                    Intent intent2 = new Intent(owner2.getActivity(), GoogleUploader.class);
                    TabLayout tabLayout = owner2.tabLayout;
                    int tabLayoutPosition = tabLayout.getSelectedTabPosition();
                    // Tab position 1 picks the DropBoxUploader service. Any other position,
                    // including -1 when nothing is selected, picks GoogleUploader.
                    if (tabLayoutPosition == 1) {
                        intent2 = new Intent(owner2.getActivity(), DropBoxUploader.class);
                        Toast.makeText(owner2.getActivity(), "Backup initiated for Dropbox. See Notification for Details.", Toast.LENGTH_LONG).show();
                    } else {
                        intent2 = new Intent(owner2.getActivity(), GoogleUploader.class);
                        Toast.makeText(owner2.getActivity(), "Backup initiated for Google Drive. See Notification for Details.", Toast.LENGTH_LONG).show();
                    }
                    // From Android O on, startForegroundService is used; older releases use plain
                    // startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        owner2.requireActivity().startForegroundService(intent2);
                    } else {
                        owner2.requireActivity().startService(intent2);
                    }
                } else if (!it2 && owner2.getActivity() != null) {
                    Toast.makeText(owner2.getActivity(), R.string.permission_request_denied, Toast.LENGTH_LONG).show();
                }
                break;
        }

    }

    @Override
    public Object apply(Object obj) {
        // Continuation step that refreshes the WorkCoordinator target. It ignores the task and
        // always yields null.
        WorkCoordinator coordinator = (WorkCoordinator) target;
        coordinator.refresh();
        return null;
    }

    @Override
    public void onActivityResult(Object object) {
        LoginActivity owner = (LoginActivity) target;
        ActivityResult result = (ActivityResult) object;
        // Only RESULT_OK (-1) is handled; any other result code does nothing here.
        if (result.getResultCode() == -1) {
            Task<GoogleSignInAccount> signInTask = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
            try {
                // getResult(ApiException.class) throws when sign-in failed. In that case the
                // loading state is reset and a snackbar showing unable_email is anchored on the
                // root layout.
                GoogleSignInAccount account = signInTask.getResult(ApiException.class);
                owner.handleGoogleSignIn(account);
            } catch (ApiException e) {
                owner.resetLoadingState();
                LinearLayoutCompat rootLayout = (LinearLayoutCompat) owner.findViewCached(ResourceIds.rootLayout);
                ViewUtils.showSnackbar(rootLayout, owner, R.string.unable_email, rootLayout, -1);
            }
        }
    }

    @Override
    public ExoTrackSelection createAdaptiveTrackSelection(ExoTrackSelection.Definition definition) {
        // Passes the target factory and the definition on to the static helper of
        // RandomTrackSelection.Factory; its result is returned unchanged.
        return RandomTrackSelection.Factory.a((RandomTrackSelection.Factory) target, definition);
    }

    @Override
    public Object execute() {

        // Runs as a synchronization-guard critical section, and its return value is the section's
        // result. Type 1 returns the cleanUp result of an EventStore target; any other type defers
        // to the static helper of WorkInitializer.
        switch (callbackType) {
            case 1:
                return ((EventStore) target).cleanUp();
            default:
                return WorkInitializer.a((WorkInitializer) target);
        }
    }

    @Override
    public void handle(Provider provider) {
        // Type 10 passes target and provider to AndroidAppCheckTokenProvider's static helper; any
        // other type uses FirebaseAuthCredentialsProvider's.
        switch (callbackType) {
            case 10:
                AndroidAppCheckTokenProvider.d((AndroidAppCheckTokenProvider) target, provider);
                break;
            default:
                FirebaseAuthCredentialsProvider.b((FirebaseAuthCredentialsProvider) target, provider);
        }

    }

    @Override
    public void logEvent(String name, Bundle params) {
        // Forwards the event name and parameters, unchanged, to the static helper of
        // AnalyticsDeferredProxy.
        AnalyticsDeferredProxy.b((AnalyticsDeferredProxy) target, name, params);
    }

    @Override
    public void onRequirementsStateChanged(RequirementsWatcher requirementsWatcher, int notMetRequirements) {

        // Forwards the watcher and the bit set of unmet requirements to the static helper of
        // DownloadManager.
        DownloadManager.a((DownloadManager) target, requirementsWatcher, notMetRequirements);
    }

    @Override
    public void releaseOutputBuffer(OutputBuffer outputBuffer) {

        ((SimpleSubtitleDecoder) target).releaseOutputBuffer((SubtitleOutputBuffer) outputBuffer);
    }

    @Override
    public Object then(Task task) {
        // Type 8 expects a SessionReportingCoordinator target, 9 a CountDownLatch and 11 a
        // DocumentReference; any other type expects a Query. The helper's return value becomes the
        // continuation's result.
        switch (callbackType) {
            case 8:
                return SessionReportingCoordinator.a((SessionReportingCoordinator) target, task);
            case 9:
                return Utils.a((CountDownLatch) target, task);
            case 11:
                return DocumentReference.c((DocumentReference) target, task);
            default:
                return Query.b((Query) target, task);
        }
    }

    /**
     * Type 14: a Downloader request's progress, shown on the service's notification in percent;
     * without a known length the bar stays indeterminate.
     */
    @Override
    public void onProgress(Progress progress) {
        Downloader owner = (Downloader) target;
        if (progress.totalBytes > 0) {
            // Multiplies as a double, so the division does not truncate, and the totalBytes > 0
            // test avoids dividing by zero. Example: 250 of 1000 bytes gives 25.0.
            owner.setProgressValue(progress.currentBytes * 100.0 / progress.totalBytes);
            // Narrowing to int drops the fraction, so 99.9 is shown as 99.
            owner.showNotification((int) owner.getProgressValue(), false);
        } else {
            owner.showNotification(-1, true);
        }
    }

    @Override
    public long timeUsToTargetTime(long timeUs) {

        // Lets the binary-search seeker turn a time in microseconds into a FLAC sample number,
        // using the target's stream metadata.
        return ((FlacStreamMetadata) target).getSampleNumber(timeUs);
    }
}
