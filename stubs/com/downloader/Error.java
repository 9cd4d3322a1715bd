/*
 * Stands in for PRDownloader's com.downloader.Error (JitPack only): a failed download, either a
 * connection error (no answer, or the transfer broke off) or a server error (a non-2xx answer).
 */
package com.downloader;

public class Error {
    public final boolean isConnectionError;
    /** The HTTP status of a server error, 0 for a connection error. */
    public final int responseCode;
    public final String message;

    public Error(boolean isConnectionError, int responseCode, String message) {
        this.isConnectionError = isConnectionError;
        this.responseCode = responseCode;
        this.message = message;
    }
}
