package gallery;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

/**
 * Loads the device's photos from MediaStore, newest first, with the columns the recent-photos rail
 * reads for each thumbnail and its cache signature.
 */
public class ThumbnailCursorLoader extends CursorLoader {

    /** Row ids are appended to this to address each photo. */
    public static final Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.ORIENTATION
    };

    public ThumbnailCursorLoader(Context context) {
        super(context, baseUri, PROJECTION, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
    }
}
