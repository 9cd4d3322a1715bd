/*
 * Shell of ExoPlayer's SimpleSubtitleDecoder: only the R8 merged-lambda dispatchers of the first commit reach it;
 * no player is part of this build, so its bridges throw if ever called.
 */
package com.google.android.exoplayer2.text;

public abstract class SimpleSubtitleDecoder {
    public final void releaseOutputBuffer(SubtitleOutputBuffer buffer) {
        throw new UnsupportedOperationException("not part of this build");
    }
}
