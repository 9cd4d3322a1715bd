// Shell standing for com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator (firebase-crashlytics) (R8-named internal of the real library). Only the app's merged-lambda
// dispatchers (app/handlers, app/adapters2) name it; no Firebase stand-in of stubs/ creates one,
// so its method refuses to run.
package com.google.firebase.crashlytics.internal.common;

import com.google.android.gms.tasks.Task;

public final class SessionReportingCoordinator {

    private SessionReportingCoordinator() {
    }

    public static Object a(SessionReportingCoordinator coordinator, Task task) {
        throw new UnsupportedOperationException("not part of the Firebase stand-ins");
    }
}
