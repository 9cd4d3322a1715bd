// Shell standing for com.google.firebase.appcheck.internal.DefaultTokenRefresher (firebase-appcheck) (R8-named internal of the real library). Only the app's merged-lambda
// dispatchers (app/handlers, app/adapters2) name it; no Firebase stand-in of stubs/ creates one,
// so its method refuses to run.
package com.google.firebase.appcheck.internal;

public final class DefaultTokenRefresher {

    private DefaultTokenRefresher() {
    }

    public static void a(DefaultTokenRefresher refresher) {
        throw new UnsupportedOperationException("not part of the Firebase stand-ins");
    }
}
