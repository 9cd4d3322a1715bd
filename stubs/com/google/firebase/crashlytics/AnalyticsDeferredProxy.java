// Shell standing for com.google.firebase.crashlytics.AnalyticsDeferredProxy (firebase-crashlytics) (R8-named internal of the real library). Only the app's merged-lambda
// dispatchers (app/handlers, app/adapters2) name it; no Firebase stand-in of stubs/ creates one,
// so its method refuses to run.
package com.google.firebase.crashlytics;

import android.os.Bundle;

public final class AnalyticsDeferredProxy {

    private AnalyticsDeferredProxy() {
    }

    public static void b(AnalyticsDeferredProxy proxy, String name, Bundle params) {
        throw new UnsupportedOperationException("not part of the Firebase stand-ins");
    }
}
