package app.permissions;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alravio.withu.R;

import java.io.File;

import app.emoticon.MediaFiles;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * Answer to the storage permission asked before a tapped chat document is opened: granted opens
 * the file with an outside app, denied shows a toast. kind says which request it answers; 10 is
 * the document list's.
 */
public final class PermissionResultHandler implements Consumer<Boolean> {
    public final Fragment fragment;
    public final File file;
    public final int kind;

    public PermissionResultHandler(Fragment fragment, File file, int kind) {
        this.fragment = fragment;
        this.file = file;
        this.kind = kind;
    }

    @Override
    public void accept(Boolean granted) {
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        if (granted != null && granted) {
            MediaFiles.openFileExternally(fragment.getActivity(), file);
        } else {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.permission_request_denied),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
