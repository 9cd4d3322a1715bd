/*
 * Shell of ExoPlayer's Log: only the R8 merged-lambda dispatchers of the first commit reach it;
 * no player is part of this build, so its bridges throw if ever called.
 */
package com.google.android.exoplayer2.util;

public final class Log {
    /** Logs a warning, as ExoPlayer's Log does through android.util.Log. */
    public static void w(String tag, String message) {
        android.util.Log.w(tag, message);
    }
}
