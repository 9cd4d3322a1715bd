/*
 * Shell of ExoPlayer's AnalyticsCollector: only the R8 merged-lambda dispatchers of the first commit reach it;
 * no player is part of this build, so its bridges throw if ever called.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public class AnalyticsCollector {
    public static void Y(AnalyticsListener.EventTime eventTime, Format format, DecoderReuseEvaluation evaluation, AnalyticsListener listener) {
        throw new UnsupportedOperationException("not part of this build");
    }

    public static void I(AnalyticsListener.EventTime eventTime, TrackGroupArray groups, TrackSelectionArray selections, AnalyticsListener listener) {
        throw new UnsupportedOperationException("not part of this build");
    }

    public static void m(AnalyticsListener.EventTime eventTime, LoadEventInfo info, MediaLoadData data, AnalyticsListener listener) {
        throw new UnsupportedOperationException("not part of this build");
    }
}
