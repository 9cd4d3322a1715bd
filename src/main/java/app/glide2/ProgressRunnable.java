/*
 * Holds a ProgressCallback together with a bytes-read and total-bytes pair, so that onProgress can
 * be called later, with the values fixed at creation, by whatever runs this Runnable.
 */
package app.glide2;

import com.alravio.withu.modules.glide.WithUGlideModule;

public final class ProgressRunnable implements Runnable {
    public final WithUGlideModule.ProgressCallback listener;
    public final long bytesRead;
    public final long totalBytes;
    @Override
    public final void run() {
        listener.onProgress(bytesRead, totalBytes);
    }

    public ProgressRunnable(WithUGlideModule.ProgressCallback listener, long bytesRead, long totalBytes) {
        this.listener = listener;
        this.bytesRead = bytesRead;
        this.totalBytes = totalBytes;
    }
}
