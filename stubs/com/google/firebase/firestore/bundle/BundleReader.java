// Shell standing for com.google.firebase.firestore.bundle.BundleReader (firebase-firestore) (R8-named internal of the real library). Only the app's merged-lambda
// dispatchers (app/handlers, app/adapters2) name it; no Firebase stand-in of stubs/ creates one,
// so its method refuses to run.
package com.google.firebase.firestore.bundle;

public final class BundleReader {

    private BundleReader() {
    }
}
