/*
 * Shell of Google DataTransport's SynchronizationGuard: only the R8 merged-lambda dispatchers of the first commit
 * reach it; no transport runtime is part of this build, so its bridges throw if ever called.
 */
package com.google.android.datatransport.runtime.synchronization;

public interface SynchronizationGuard {
    interface CriticalSection<T> {
        T execute();
    }
}
