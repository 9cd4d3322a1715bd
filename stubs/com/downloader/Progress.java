/* Stands in for PRDownloader's com.downloader.Progress (JitPack only): bytes so far and in all. */
package com.downloader;

public class Progress {
    public final long currentBytes;
    /** -1 when the server sent no length. */
    public final long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
