package app.listeners;

import java.io.File;

/** Told by ImageCompressor the compressed bytes and the file they were saved to. */
public interface ImageCompressListener {
    void onImageCompressed(byte[] bytes, File file);
}
