/*
 * Applies the home-wallpaper choice picked in a dialog. Choice 0 loads the bundled wallpaper into
 * the background view, choice 1 opens a single-item image picker, and choice 2 hides the
 * background and uses a plain color. Any other index does nothing. Choices 0 and 2 also record the
 * pick in the home_wallpaper preference.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.view.View;

import com.alravio.withu.R;
import com.alravio.withu.application.WITHU;
import com.alravio.withu.ui.activities.MainActivity;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import filepicker.ImagePickerBuilder;
import filepicker.SelectionState;
import helpers.IdGenerator;
import androidx.core.content.ContextCompat;
import app.ui.AppPrefs;

public class MainWallpaperDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public MainWallpaperDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                activity.backgroundView.setVisibility(View.VISIBLE);
                // The bundled image is loaded with DiskCacheStrategy.ALL, so both the source and
                // the decoded data are cached on disk.
                IdGenerator.with(WITHU.getInstance())
                        .load(R.drawable.home_wallpaper)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(activity.backgroundView);
                AppPrefs.putStringPref("home_wallpaper", "default_wallpaper");
                break;
            case 1:
                ImagePickerBuilder builder = new ImagePickerBuilder();
                builder.setMode(1);
                builder.setTitle(activity.getString(R.string.select_home_wallpaper));
                // These SelectionState fields are set before start and, being static, stay set
                // after this picker closes.
                SelectionState.gridView = true;
                SelectionState.selectVideos = true;
                SelectionState.selectAllowed = true;
                SelectionState.showThumbnails = false;
                builder.setMaxCount(1);
                // No preference is written in this branch, and the picked image is not handled by
                // this listener.
                builder.start(activity.context);
                break;
            case 2:
                activity.backgroundView.setVisibility(View.GONE);
                activity.rootView.setBackgroundColor(ContextCompat.getColor(activity.context, R.color.no_wallpaper));
                AppPrefs.putStringPref("home_wallpaper", "no_wallpaper");
                break;
        }
    }
}
