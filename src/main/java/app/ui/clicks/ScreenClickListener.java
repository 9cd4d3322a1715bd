package app.ui.clicks;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.alravio.withu.R;
import com.alravio.withu.services.backup.DropBoxDownloader;
import com.alravio.withu.services.backup.GoogleDownloader;
import com.alravio.withu.ui.activities.AnniversaryDateActivity;
import com.alravio.withu.ui.activities.ChangePasswordActivity;
import com.alravio.withu.ui.activities.DisconnectActivity;
import com.alravio.withu.ui.activities.LoginActivity;

import app.chat.BackupFragment;
import app.ui.AppPrefs;
import network.NetworkMonitor;

/**
 * Screen buttons picked by kind: 2 the anniversary screen's continue button, 3 and 4 the back
 * buttons of the change-password and disconnect screens, 7 the backup screen's download button.
 */
public final class ScreenClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ScreenClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 2: {
                // The picked date is kept for sign-up, which writes it to the user's profile.
                AnniversaryDateActivity activity = (AnniversaryDateActivity) target;
                long anniversary = activity.anniversaryDate.getTimeInMillis();
                AppPrefs.putLongPref("anniversary_date", anniversary);
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("anniversary", anniversary);
                activity.startActivity(intent);
                activity.finish();
                return;
            }
            case 3:
                ((ChangePasswordActivity) target).onBackPressed();
                return;
            case 4:
                ((DisconnectActivity) target).onBackPressed();
                return;
            case 7: {
                // Downloads the backup of the selected tab: 1 is Dropbox, any other Google Drive.
                BackupFragment fragment = (BackupFragment) target;
                if (!NetworkMonitor.getInstance().isConnected()) {
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.no_internet_), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (fragment.getActivity() == null || fragment.requireActivity().isFinishing()) {
                    return;
                }
                boolean dropbox = fragment.tabLayout.getSelectedTabPosition() == 1;
                Intent intent = new Intent(fragment.getActivity(), dropbox ? DropBoxDownloader.class : GoogleDownloader.class);
                Toast.makeText(fragment.getActivity(), "Download initiated for " + (dropbox ? "Dropbox" : "Google Drive") + ". See Notification for Details.", Toast.LENGTH_LONG).show();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    fragment.requireActivity().startForegroundService(intent);
                } else {
                    fragment.requireActivity().startService(intent);
                }
                return;
            }
            default:
                throw new IllegalArgumentException("Unknown click kind " + kind);
        }
    }
}
