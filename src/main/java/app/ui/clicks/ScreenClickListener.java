package app.ui.clicks;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.alravio.withu.R;
import com.alravio.withu.ui.activities.AnniversaryDateActivity;
import com.alravio.withu.ui.activities.ChangePasswordActivity;
import com.alravio.withu.ui.activities.DisconnectActivity;
import com.alravio.withu.ui.activities.LoginActivity;

import app.chat.BackupFragment;
import app.handlers.ActivityCallbackDispatcher;
import app.permissions.PermissionRequest;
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
                // Downloads and restores the backup of the selected tab once storage access is
                // granted (ActivityCallbackDispatcher's backup branch).
                BackupFragment fragment = (BackupFragment) target;
                if (!NetworkMonitor.getInstance().isConnected()) {
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.no_internet_), Toast.LENGTH_SHORT).show();
                    return;
                }
                new PermissionRequest(fragment.requireActivity())
                        .request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                        .subscribe(new ActivityCallbackDispatcher(fragment, 7));
                return;
            }
            default:
                throw new IllegalArgumentException("Unknown click kind " + kind);
        }
    }
}
