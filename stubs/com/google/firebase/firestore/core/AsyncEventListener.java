// Shell standing for com.google.firebase.firestore.core.AsyncEventListener (firebase-firestore) (R8-named internal of the real library). Only the app's merged-lambda
// dispatchers (app/handlers, app/adapters2) name it; no Firebase stand-in of stubs/ creates one,
// so its method refuses to run.
package com.google.firebase.firestore.core;

import com.google.firebase.firestore.FirebaseFirestoreException;

public final class AsyncEventListener {

    private AsyncEventListener() {
    }

    public static void a(AsyncEventListener listener, Object value, FirebaseFirestoreException error) {
        throw new UnsupportedOperationException("not part of the Firebase stand-ins");
    }
}
