/*
 * Shell of ExoPlayer's VideoFrameReleaseHelper: only the R8 merged-lambda dispatchers of the first commit reach it;
 * no player is part of this build, so its bridges throw if ever called.
 */
package com.google.android.exoplayer2.video;

import android.view.Display;

public final class VideoFrameReleaseHelper {
    public static void a(VideoFrameReleaseHelper helper, Display display) {
        throw new UnsupportedOperationException("not part of this build");
    }

    public interface DisplayHelper {
        interface Listener {
            void onDefaultDisplayChanged(Display defaultDisplay);
        }
    }
}
