/* Stands in for PRDownloader's com.downloader.OnProgressListener (JitPack only). */
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
