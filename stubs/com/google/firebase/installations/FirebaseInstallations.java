// Shell standing for com.google.firebase.installations.FirebaseInstallations (firebase-installations) (R8-named internal of the real library). Only the app's merged-lambda
// dispatchers (app/handlers, app/adapters2) name it; no Firebase stand-in of stubs/ creates one,
// so its method refuses to run.
package com.google.firebase.installations;

public final class FirebaseInstallations {

    private FirebaseInstallations() {
    }

    public static void b(FirebaseInstallations installations) {
        throw new UnsupportedOperationException("not part of the Firebase stand-ins");
    }
}
