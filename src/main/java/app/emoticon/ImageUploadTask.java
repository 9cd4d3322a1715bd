package app.emoticon;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.alravio.withu.model.Content;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.callbacks.MediaPickCallback;

/**
 * Writes the picture shown for a message to a new JPEG among the sent images, off the main thread,
 * so it can be sent again through the upload screen. The callback gets the file's path, or the
 * error text, on the main thread.
 */
public final class ImageUploadTask {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public final Content content;
    public final Bitmap bitmap;
    public final MediaPickCallback callback;

    public ImageUploadTask(Content content, Bitmap bitmap, MediaPickCallback callback) {
        this.content = content;
        this.bitmap = bitmap;
        this.callback = callback;
    }

    public void execute() {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                String path = save();
                main.post(() -> callback.onSuccess(path));
            } catch (IOException e) {
                String message = e.getMessage() != null ? e.getMessage() : e.toString();
                main.post(() -> callback.onError(message));
            }
        });
    }

    private String save() throws IOException {
        String name = "IMG_" + content.getKey() + "_" + System.currentTimeMillis() + ".jpg";
        File file = MediaFiles.getMediaFile("media_type_image_sent", name);
        if (file == null) {
            throw new IOException("storage not available");
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                throw new IOException("image not written");
            }
        }
        return file.getAbsolutePath();
    }
}
