// Shell standing for com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy (firebase-crashlytics) (R8-named internal of the real library). Only the app's merged-lambda
// dispatchers (app/handlers, app/adapters2) name it; no Firebase stand-in of stubs/ creates one,
// so its method refuses to run.
package com.google.firebase.crashlytics.internal;

import com.google.firebase.inject.Provider;

public final class CrashlyticsNativeComponentDeferredProxy {

    private CrashlyticsNativeComponentDeferredProxy() {
    }

    public static void a(CrashlyticsNativeComponentDeferredProxy proxy, Provider provider) {
        throw new UnsupportedOperationException("not part of the Firebase stand-ins");
    }
}
