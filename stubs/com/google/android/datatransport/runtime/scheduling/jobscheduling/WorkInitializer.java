/*
 * Shell of Google DataTransport's WorkInitializer: only the R8 merged-lambda dispatchers of the first commit
 * reach it; no transport runtime is part of this build, so its bridges throw if ever called.
 */
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

public class WorkInitializer {
    public static Object a(WorkInitializer initializer) {
        throw new UnsupportedOperationException("not part of this build");
    }

    public static void b(WorkInitializer initializer) {
        throw new UnsupportedOperationException("not part of this build");
    }
}
