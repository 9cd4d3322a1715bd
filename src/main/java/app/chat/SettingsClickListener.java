/*
 * Handles the backup screen's buttons, chosen by the type. Type 0 requires a network connection
 * and then requests storage permissions. The result goes to CallbackDispatcher with code 21. Other
 * types act on the selected tab. Tab 0 signs in to Google Drive or signs out of it, depending on
 * the enable switch. Tab 1 shows the Dropbox logout dialog or starts Dropbox authentication. Any
 * other tab does nothing. The Google client and the sign-in result live on the fragment, so
 * BackupFragment's onActivityResult and saveGoogleAccount complete what this listener starts.
 */
package app.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dropbox.core.android.AuthActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.material.tabs.TabLayout;
import com.alravio.withu.R;

import app.auth.DismissListener;
import app.dialog.GenericDialog;
import app.handlers.CallbackDispatcher;
import network.NetworkMonitor;
import app.permissions.PermissionRequest;
import app.ui.AppPrefs;

import java.util.HashSet;
import java.util.List;

public final class SettingsClickListener implements View.OnClickListener {
    public final int type;
    public final BackupFragment fragment;

    public SettingsClickListener(BackupFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                Fragment fragment = this.fragment;
                // When offline, it shows a toast and returns without asking for permissions.
                if (!NetworkMonitor.getInstance().isConnected()) {
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.no_internet_), Toast.LENGTH_SHORT).show();
                    return;
                }
                PermissionRequest permissionRequest = new PermissionRequest(fragment.requireActivity());
                permissionRequest.request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE").subscribe(new CallbackDispatcher(fragment, 21));
                return;
            default:
                BackupFragment backupFragment = this.fragment;
                TabLayout tabLayout = backupFragment.tabLayout;
                // The tab position picks the provider: 0 is Google Drive, 1 is Dropbox.
                int selectedTabPosition = tabLayout.getSelectedTabPosition();
                // This becomes true only when exactly one activity handles the Dropbox scheme and
                // it belongs to this app's package. Only then does authentication start.
                boolean z = false;
                if (selectedTabPosition != 0) {
                    if (selectedTabPosition == 1) {
                        CompoundButton switchCompat = backupFragment.enableSwitch;
                        // The logout dialog appears when the switch is off or a token is already
                        // stored. Authentication runs only when the switch is on and no
                        // "accessToken" preference exists.
                        if (!switchCompat.isChecked() || AppPrefs.hasPref("accessToken")) {
                            FragmentActivity requireActivity = backupFragment.requireActivity();
                            DropboxLogoutListener dropboxLogoutListener = new DropboxLogoutListener(backupFragment);
                            GenericDialog dialog = new GenericDialog(requireActivity, 2, dropboxLogoutListener);
                            dialog.header = "Logout from Dropbox!";
                            dialog.message = "Do you want to logout from dropbox ?";
                            dialog.show();
                            return;
                        }
                        // Check that only this app handles the Dropbox URI scheme before starting authentication
                        Context context = backupFragment.getActivity();
                        String appKey = backupFragment.getString(R.string.app_key);
                        Intent schemeIntent = new Intent("android.intent.action.VIEW");
                        String scheme = "db-" + appKey;
                        schemeIntent.setData(Uri.parse(scheme + "://1/connect"));
                        List<ResolveInfo> queryIntentActivities = context.getPackageManager().queryIntentActivities(schemeIntent, 0);
                        // With no handler for the scheme, authentication could never return to the
                        // app, so it fails with an exception.
                        if (queryIntentActivities == null || queryIntentActivities.size() == 0) {
                            throw new IllegalStateException("URI scheme in your app's manifest is not set up correctly. You should have a " + AuthActivity.class.getName() + " with the scheme: " + scheme);
                        }
                        // With two or more handlers, it shows an alert and leaves the flag false,
                        // so AuthActivity is not started.
                        if (queryIntentActivities.size() > 1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("Security alert");
                            builder.setMessage("Another app on your phone may be trying to pose as the app you are currently using. The malicious app can't access your account, but linking to Dropbox has been disabled as a precaution. Please contact support@dropbox.com.");
                            builder.setPositiveButton("OK", new DismissListener());
                            builder.show();
                        } else {
                            // With exactly one handler, it must be in this app's package, or an
                            // exception is thrown.
                            ResolveInfo resolveInfo = queryIntentActivities.get(0);
                            if (resolveInfo == null || resolveInfo.activityInfo == null
                                    || !context.getPackageName().equals(resolveInfo.activityInfo.packageName)) {
                                throw new IllegalStateException("There must be a " + AuthActivity.class.getName() + " within your app's package registered for your URI scheme (" + scheme + "). However, it appears that an activity in a different package " + "is registered for that scheme instead. If you have multiple apps " + "that all want to use the same accesstoken pair, designate one of them " + "to do authentication and have the other apps launch it " + "and then retrieve the token pair from it.");
                            }
                            z = true;
                        }
                        if (z) {
                            if (appKey == null) {
                                throw new IllegalArgumentException("'appKey' can't be null");
                            }
                            // The parameters are set before AuthActivity starts, because
                            // AuthActivity is given only its class in the intent.
                            AuthActivity.Companion.setAuthParams(appKey, null, null, null, "www.dropbox.com");
                            context.startActivity(new Intent(context, AuthActivity.class));
                        }
                    }
                } else {
                    CompoundButton switchCompat2 = backupFragment.enableSwitch;
                    // Switch off on the Drive tab means signing out. This runs only if a client
                    // was created earlier. With no client, nothing happens.
                    if (!switchCompat2.isChecked()) {
                        GoogleSignInClient googleSignInClient = backupFragment.googleSignInClient;
                        if (googleSignInClient != null) {
                            AppPrefs.putStringPref("google_backup_type", "no_backup");
                            AppPrefs.putBooleanPref("google", false);
                            googleSignInClient.signOut();
                            AppPrefs.removePref("google_backup_type");
                            AppPrefs.removePref("google_backup_name");
                            AppPrefs.removePref("google_backup_email");
                            AppPrefs.removePref("google_profile_photo");
                            AppPrefs.removePref("google");
                            // The UI is refreshed after the preferences are removed, so it shows
                            // the signed-out state.
                            backupFragment.updateUi();
                        }
                    } else if (backupFragment.getActivity() != null && !backupFragment.requireActivity().isFinishing()) {
                        HashSet hashSet = new HashSet(2);
                        Scope scope = backupFragment.driveFileScope;
                        hashSet.add(scope);
                        Scope scope2 = backupFragment.getAppDataScope();
                        hashSet.add(scope2);
                        GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(backupFragment.getActivity());
                        // The cached account is reused only if it already holds both the Drive
                        // file scope and the app data scope. Otherwise a new client asks for both
                        // scopes, plus email and profile.
                        if (lastSignedInAccount == null || !lastSignedInAccount.getGrantedScopes().containsAll(hashSet)) {
                            GoogleSignInOptions.Builder builder2 = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
                            builder2.requestScopes(scope, new Scope[0]);
                            builder2.requestScopes(scope2, new Scope[0]);
                            builder2.requestEmail();
                            builder2.requestProfile();
                            // The client is stored on the fragment, so a later switch-off can sign
                            // out through it.
                            backupFragment.googleSignInClient = GoogleSignIn.getClient(backupFragment.requireActivity(), builder2.build());
                            GoogleSignInClient googleSignInClient2 = backupFragment.googleSignInClient;
                            // The sign-in result returns to the fragment's onActivityResult with
                            // request code 0.
                            backupFragment.startActivityForResult(googleSignInClient2.getSignInIntent(), 0);
                            return;
                        }
                        // An account that already has both scopes is saved at once, with no
                        // sign-in screen.
                        backupFragment.saveGoogleAccount(lastSignedInAccount);
                    }
                }
                return;
        }
    }
}
