/*
 * Shell of ExoPlayer's RequirementsWatcher: only the R8 merged-lambda dispatchers of the first commit reach it;
 * no player is part of this build, so its bridges throw if ever called.
 */
package com.google.android.exoplayer2.scheduler;

public final class RequirementsWatcher {
    public interface Listener {
        void onRequirementsStateChanged(RequirementsWatcher requirementsWatcher, int notMetRequirements);
    }
}
