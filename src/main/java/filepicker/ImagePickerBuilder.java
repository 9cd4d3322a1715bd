/*
 * Gathers picker options into an extras Intent and a max count, then starts FilePickerActivity for
 * a result. Every start path goes through pickerIntent, which resets the static SelectionState
 * before launching. Several setters are aliases that forward to one another.
 */
package filepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.alravio.withu.modules.filepicker.FilePickerActivity;
import com.alravio.withu.modules.filepicker.MediaDetailsActivity;

/**
 * Opens the picture picker for a result (request code 233, paths under "SELECTED_PHOTOS").
 * The limit goes to SelectionState; media type 1 offers pictures only.
 */
public class ImagePickerBuilder {

    public static final int REQUEST_CODE_PHOTO = 233;

    /**
     * Holds the media type and title until pickerIntent copies them into the launch intent, and a
     * repeated setter call overwrites the earlier value.
     */
    private final Intent extras = new Intent();
    /**
     * Stays -1 unless setMaxCount is called, and is then copied unchanged into SelectionState.
     */
    private int maxCount = -1;

    public ImagePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public ImagePickerBuilder setMaxSelection(int maxCount) {
        return setMaxCount(maxCount);
    }

    public ImagePickerBuilder setMediaType(int mediaType) {
        extras.putExtra(MediaDetailsActivity.EXTRA_MEDIA_TYPE, mediaType);
        return this;
    }

    public ImagePickerBuilder setMode(int mediaType) {
        return setMediaType(mediaType);
    }

    public ImagePickerBuilder setPickerMode(int mediaType) {
        return setMediaType(mediaType);
    }

    public ImagePickerBuilder setTitle(String title) {
        extras.putExtra(MediaDetailsActivity.EXTRA_TITLE, title);
        return this;
    }

    /** The context must be the activity that receives the result. */
    public void start(Context context) {
        ((Activity) context).startActivityForResult(pickerIntent(context), REQUEST_CODE_PHOTO);
    }

    /** The fragment receives the result. */
    public void start(Fragment fragment) {
        // requireContext throws IllegalStateException if the fragment is not attached.
        fragment.startActivityForResult(pickerIntent(fragment.requireContext()), REQUEST_CODE_PHOTO);
    }

    private Intent pickerIntent(Context context) {
        // SelectionState is static, so clearing it first drops picks left over from an earlier
        // picker run.
        SelectionState.INSTANCE.clearSelection();
        // This is a static field, so the builder that starts most recently sets the limit.
        SelectionState.maxCount = maxCount;
        Intent intent = new Intent(context, FilePickerActivity.class);
        intent.putExtras(extras);
        intent.putExtra(FilePickerActivity.EXTRA_PICKER_TYPE, FilePickerActivity.MEDIA_PICKER);
        return intent;
    }

    /**
     * Goes through start(Context), so the context must be an Activity or the cast fails.
     */
    public void launch(Context context) {
        start(context);
    }
}
