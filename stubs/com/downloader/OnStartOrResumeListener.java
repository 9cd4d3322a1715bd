/* Stands in for PRDownloader's com.downloader.OnStartOrResumeListener (JitPack only). */
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
