/*
 * Shell of ExoPlayer's FlacStreamMetadata: only the R8 merged-lambda dispatchers of the first commit reach it;
 * no player is part of this build, so its bridges throw if ever called.
 */
package com.google.android.exoplayer2.extractor;

public final class FlacStreamMetadata {
    public final int sampleRate;

    public FlacStreamMetadata(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /** The sample at a time in microseconds. */
    public long getSampleNumber(long timeUs) {
        return timeUs * sampleRate / 1_000_000L;
    }
}
