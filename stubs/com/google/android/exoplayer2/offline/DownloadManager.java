/*
 * Shell of ExoPlayer's DownloadManager: only the R8 merged-lambda dispatchers of the first commit reach it;
 * no player is part of this build, so its bridges throw if ever called.
 */
package com.google.android.exoplayer2.offline;

import com.google.android.exoplayer2.scheduler.RequirementsWatcher;

public final class DownloadManager {
    public static void a(DownloadManager manager, RequirementsWatcher watcher, int notMetRequirements) {
        throw new UnsupportedOperationException("not part of this build");
    }
}
