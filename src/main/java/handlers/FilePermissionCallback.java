package handlers;

import android.app.Activity;
import android.widget.Toast;

import com.alravio.withu.R;

import java.io.File;

import app.emoticon.MediaFiles;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * Opens a chat file picked on a message list (kinds 7 ChatByDateActivity, 9 StarredActivity,
 * 12 SearchActivity) once the storage permission is answered: granted hands the file to an app
 * that can show it, denied explains why nothing opens.
 */
public final class FilePermissionCallback implements Consumer<Boolean> {
    public final Activity activity;
    public final File file;
    public final int kind;

    public FilePermissionCallback(Activity activity, File file, int kind) {
        this.activity = activity;
        this.file = file;
        this.kind = kind;
    }

    @Override
    public void accept(Boolean granted) {
        if (activity.isFinishing()) {
            return;
        }
        if (granted) {
            MediaFiles.openFileExternally(activity, file);
        } else {
            Toast.makeText(activity, activity.getString(R.string.permission_request_denied), Toast.LENGTH_LONG).show();
        }
    }
}
