/*
 * Stands in for PRDownloader's com.downloader.internal.DownloadRequestQueue (JitPack only): the
 * requests queued or running, by download id, and the sequence that orders equal priorities.
 */
package com.downloader.internal;

import com.downloader.request.DownloadRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequestQueue {
    private static final DownloadRequestQueue INSTANCE = new DownloadRequestQueue();

    public final Map<Integer, DownloadRequest> currentRequestMap = new ConcurrentHashMap<>();
    public final AtomicInteger sequenceGenerator = new AtomicInteger();

    public static DownloadRequestQueue getInstance() {
        return INSTANCE;
    }

    /** Drops a request that completed or failed. */
    public void finish(DownloadRequest request) {
        currentRequestMap.remove(request.downloadId);
    }
}
