/*
 * Applies the option chosen in the chat wallpaper dialog, where the item index selects default
 * wallpaper (0), pick an image (1), pick a colour (2) or no wallpaper (3). Choices 0, 2 and 3
 * change the visible background at once and record it in AppPrefs under chat_colour and
 * chat_wallpaper. Choice 1 only launches the image picker and sets isWallpaperPicking, and any
 * other index does nothing.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;

import helpers.IdGenerator;
import app.dialog.ColourPickerDialog;
import app.ui.AppPrefs;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alravio.withu.R;
import com.alravio.withu.application.WITHU;
import com.alravio.withu.ui.activities.ChatActivity;
import androidx.core.content.ContextCompat;
import filepicker.ImagePickerBuilder;
import filepicker.SelectionState;

public class ChatWallpaperListener implements DialogInterface.OnClickListener {
    public final ChatActivity activity;

    public ChatWallpaperListener(ChatActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onClick(final DialogInterface dialog, int selectedItem) {
        switch (selectedItem) {
            case 0:
                activity.wallpaperView.setVisibility(View.VISIBLE);
                int res;
                // The theme preference decides which drawable counts as the default wallpaper.
                if (AppPrefs.getIntPref("theme") == 16){
                    res = R.drawable.wallpaper_grey;
                }else{
                    res = R.drawable.default_wallpaper;
                }
                // DiskCacheStrategy.AUTOMATIC lets Glide choose what to keep in its disk cache for
                // this drawable.
                IdGenerator.glideWith(WITHU.getInstance())
                        .load(res)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(activity.wallpaperView);
                // The default choice stores white as chat_colour and marks the wallpaper as
                // default_wallpaper.
                AppPrefs.putIntPref("chat_colour", Color.WHITE);
                AppPrefs.putStringPref("chat_wallpaper", "default_wallpaper");
                break;
            case 1:
                ImagePickerBuilder builder = new ImagePickerBuilder();
                builder.setMaxSelection(1);
                builder.setTitle(activity.getString(R.string.select_chat_wallpaper));
                // SelectionState fields are static and shared with other pickers; the profile
                // photo picker sets gridView to false, so each caller sets all four flags before
                // launching.
                SelectionState.gridView = true;
                SelectionState.showFolders = true;
                SelectionState.showPreview = true;
                SelectionState.allowMultiple = false;
                builder.setPickerMode(1);
                builder.launch(activity.hostActivity);
                // The flag is set after the picker launches, and no wallpaper preference is
                // written here, so the previous values stay until a picked image is handled.
                activity.isWallpaperPicking = true;
                break;
            case 2:
                // No colour dialog is shown while the host activity is finishing, so the tap then
                // has no effect; the dialog opens on the no_wallpaper colour.
                if (!activity.hostActivity.isFinishing()) {
                    // A picked colour replaces any wallpaper, as the chat screens read it back.
                    new ColourPickerDialog(activity, ContextCompat.getColor(activity.hostActivity, R.color.no_wallpaper), (colour, requestCode) -> {
                        activity.wallpaperView.setVisibility(View.GONE);
                        activity.rootView.setBackgroundColor(colour);
                        AppPrefs.putIntPref("chat_colour", colour);
                        AppPrefs.removePref("chat_wallpaper");
                    }, 1).show();
                }
                break;
            case 3:
                // The no-wallpaper choice hides the view and paints the root with the no_wallpaper
                // colour, while storing white as chat_colour and no_wallpaper as chat_wallpaper.
                activity.wallpaperView.setVisibility(View.GONE);
                activity.rootView.setBackgroundColor(ContextCompat.getColor(activity.hostActivity, R.color.no_wallpaper));
                AppPrefs.putIntPref("chat_colour", Color.WHITE);
                AppPrefs.putStringPref("chat_wallpaper", "no_wallpaper");
                break;
        }
    }
}
