/* Stands in for PRDownloader's com.downloader.OnPauseListener (JitPack only). */
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
