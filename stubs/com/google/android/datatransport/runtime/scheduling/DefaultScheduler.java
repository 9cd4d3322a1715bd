/*
 * Shell of Google DataTransport's DefaultScheduler: only the R8 merged-lambda dispatchers of the first commit
 * reach it; no transport runtime is part of this build, so its bridges throw if ever called.
 */
package com.google.android.datatransport.runtime.scheduling;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

public class DefaultScheduler {
    public static void a(DefaultScheduler scheduler, TransportContext context, TransportScheduleCallback callback, EventInternal event) {
        throw new UnsupportedOperationException("not part of this build");
    }

    public static Object b(DefaultScheduler scheduler, TransportContext context, EventInternal event) {
        throw new UnsupportedOperationException("not part of this build");
    }
}
