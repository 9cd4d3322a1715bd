/* Stands in for PRDownloader's com.downloader.OnDownloadListener (JitPack only). */
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
