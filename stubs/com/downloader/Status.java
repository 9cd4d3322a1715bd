/*
 * Stands in for PRDownloader's com.downloader.Status (JitPack only), kept as ints (ordinal + 1)
 * the way the app's code stores it.
 */
package com.downloader;

public final class Status {
    public static final int QUEUED = 1;
    public static final int RUNNING = 2;
    public static final int COMPLETED = 4;
    public static final int FAILED = 6;

    private Status() {
    }
}
