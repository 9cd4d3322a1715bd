/*
 * Asks for confirmation before restoring from one backup file. On click it builds a warning dialog
 * whose confirm action goes to a RestoreConfirmListener, which holds the same fragment and file.
 * The restore itself happens only there.
 */
package app.chat;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.alravio.withu.R;

import app.dialog.GenericDialog;

import java.io.File;

public final class RestoreClickListener implements View.OnClickListener {
    public final BackupFragment backupFragment;
    public final File backupFile;

    public RestoreClickListener(BackupFragment backupFragment, File file) {
        this.backupFragment = backupFragment;
        this.backupFile = file;
    }

    @Override
    public final void onClick(View view) {
        BackupFragment fragment = this.backupFragment;
        File file = this.backupFile;
        // Skips the dialog when the fragment is detached or its activity is finishing, because
        // requireActivity throws when there is no activity.
        if (fragment.getActivity() != null && !fragment.requireActivity().isFinishing()) {
            FragmentActivity requireActivity = fragment.requireActivity();
            RestoreConfirmListener restoreConfirmListener = new RestoreConfirmListener(fragment, file);
            GenericDialog dialog = new GenericDialog(requireActivity, 2, restoreConfirmListener);
            dialog.message = fragment.getString(R.string.restore_warning);
            dialog.setIconForFlags(2);
            dialog.header = fragment.getString(R.string.restore_warning_title);
            dialog.confirmText = fragment.getString(R.string.restore_now);
            dialog.show();
        }
    }
}
