/*
 * Shell of ExoPlayer's DrmSessionEventListener: only the R8 merged-lambda dispatchers of the first commit reach it;
 * no player is part of this build, so its bridges throw if ever called.
 */
package com.google.android.exoplayer2.drm;

public interface DrmSessionEventListener {
    final class EventDispatcher {
        public static void e(EventDispatcher dispatcher, DrmSessionEventListener listener, Exception error) {
            throw new UnsupportedOperationException("not part of this build");
        }
    }
}
