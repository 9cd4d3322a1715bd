package app.media;

import java.io.File;

import app.listeners.ImageCompressListener;

/** An ImageCompressor listener that names its callback onImageSaved. */
public interface ImageSaveListener extends ImageCompressListener {
    void onImageSaved(byte[] bytes, File file);

    @Override
    default void onImageCompressed(byte[] bytes, File file) {
        onImageSaved(bytes, file);
    }
}
