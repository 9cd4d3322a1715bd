/*
 * Shell of ExoPlayer's MediaSourceEventListener: only the R8 merged-lambda dispatchers of the first commit reach it;
 * no player is part of this build, so its bridges throw if ever called.
 */
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {
    final class EventDispatcher {
        public static void a(EventDispatcher dispatcher, MediaSourceEventListener listener, MediaSource.MediaPeriodId id, MediaLoadData data) {
            throw new UnsupportedOperationException("not part of this build");
        }

        public static void d(EventDispatcher dispatcher, MediaSourceEventListener listener, MediaLoadData data) {
            throw new UnsupportedOperationException("not part of this build");
        }

        public static void f(EventDispatcher dispatcher, MediaSourceEventListener listener, LoadEventInfo info, MediaLoadData data) {
            throw new UnsupportedOperationException("not part of this build");
        }
    }
}
