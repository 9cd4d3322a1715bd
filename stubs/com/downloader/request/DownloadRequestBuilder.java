/* Stands in for PRDownloader's com.downloader.request.DownloadRequestBuilder (JitPack only). */
package com.downloader.request;

public class DownloadRequestBuilder {
    public final String url;
    public final String dirPath;
    public final String fileName;
    /** Priority kept as ordinal + 1: LOW 1, MEDIUM 2 (the default), HIGH 3, IMMEDIATE 4. */
    public int priority = 2;
    public int readTimeout = 20_000;
    public int connectTimeout = 20_000;

    public DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }
}
