/*
 * RxJava consumer for the chat screen's permission requests, with mode 0 for choosing a wallpaper
 * and any other mode for the recent-photos gallery; each denial shows a permission_request_denied
 * toast. The value received must be a non-null Boolean, since it is cast and then unboxed into a
 * boolean.
 */
package app.ui.listeners;

import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alravio.withu.R;
import com.alravio.withu.modules.recentPhotos.RecentPhotoViewRail;
import com.alravio.withu.ui.activities.ChatActivity;

import io.reactivex.rxjava3.functions.Consumer;
import androidx.loader.app.LoaderManager;

public final class PermissionResultConsumer implements Consumer {
    public final int mode;
    public final ChatActivity activity;

    public PermissionResultConsumer(ChatActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void accept(Object value) {
        Boolean granted = (Boolean) value;
        switch (mode) {
            case 0:
                handleWallpaperPermission(activity, granted);
                break;
            default:
                handleGalleryPermission(activity, granted);
                break;
        }
    }

    private static void handleWallpaperPermission(ChatActivity activity, boolean isGranted) {
        // When permission is granted, a dialog lists wallpaperAdapter's entries and
        // ChatWallpaperListener handles the chosen item.
        if (isGranted) {
            (new AlertDialog.Builder(activity.hostActivity)).setAdapter(activity.wallpaperAdapter, new ChatWallpaperListener(activity)).show();
        } else {
            Toast.makeText(activity.hostActivity, activity.getString(R.string.permission_request_denied), Toast.LENGTH_LONG).show();
        }
    }

    private static void handleGalleryPermission(ChatActivity activity, boolean isGranted) {
        if (isGranted) {
            // The reveal view is toggled first and its visibility is read afterwards, so the rail
            // is shown and photos loaded only when this tap opened it; a tap that closed it, or a
            // null reveal view, does nothing more.
            activity.recordView.toggleRevealView();
            View contentView = activity.recordView.revealView;
            boolean isVisible;
            if (contentView != null && contentView.getVisibility() == View.VISIBLE) {
                isVisible = true;
            } else {
                isVisible = false;
            }

            if (isVisible) {
                activity.recentPhotoRail.setVisibility(View.VISIBLE);
                LoaderManager manager = activity.loaderManager;
                RecentPhotoViewRail rail = activity.recentPhotoRail;
                // Restarts loader id 1. Any existing loader with that id is destroyed
                // before a new one is created with the rail as callbacks. It throws unless on the
                // main thread and not already creating a loader.
                manager.restartLoader(1, null, rail);
            }
        } else {
            Toast.makeText(activity.hostActivity, R.string.permission_request_denied, Toast.LENGTH_LONG).show();
        }
    }
}
