package app.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Builds the intent that asks another camera app for a photo, written to a new file of the app's
 * pictures folder (photoFile).
 */
public class CameraIntentBuilder {

    public static final String AUTHORITY = "com.example.withu.fileprovider";

    public final Context context;
    public File photoFile;

    public CameraIntentBuilder(Context context) {
        this.context = context;
    }

    /** The capture intent, or null when no app on the device takes pictures. */
    public Intent build() throws IOException {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }
        photoFile = newMediaFile(context, "IMG_", ".jpg");
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** A new empty file "<prefix><time><suffix>" in the app's pictures folder. */
    public static File newMediaFile(Context context, String prefix, String suffix) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File file = new File(dir, prefix + System.currentTimeMillis() + suffix);
        if (!file.createNewFile() && !file.exists()) {
            throw new IOException("Cannot create " + file);
        }
        return file;
    }
}
