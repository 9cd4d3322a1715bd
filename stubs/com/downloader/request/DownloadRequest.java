/*
 * Stands in for PRDownloader's com.downloader.request.DownloadRequest (JitPack only): one download
 * of url into dirPath/fileName. The caller fills in the listeners, id, status, sequence number and
 * future when it queues the request (see task.PriorityRunnable, which runs it).
 */
package com.downloader.request;

import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;

import java.util.concurrent.Future;

public class DownloadRequest {
    public final int priority;
    public final String url;
    public final String dirPath;
    public final String fileName;
    public final int readTimeout;
    public final int connectTimeout;
    public int sequenceNumber;
    public Future<?> future;
    public volatile long downloadedBytes;
    public volatile long totalBytes;
    public OnProgressListener onProgressListener;
    public OnDownloadListener onDownloadListener;
    public OnStartOrResumeListener onStartOrResumeListener;
    public OnPauseListener onPauseListener;
    public int downloadId;
    /** One of com.downloader.Status. */
    public volatile int status;

    public DownloadRequest(DownloadRequestBuilder builder) {
        priority = builder.priority;
        url = builder.url;
        dirPath = builder.dirPath;
        fileName = builder.fileName;
        readTimeout = builder.readTimeout;
        connectTimeout = builder.connectTimeout;
    }
}
