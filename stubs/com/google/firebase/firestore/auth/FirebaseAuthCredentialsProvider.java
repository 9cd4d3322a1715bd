// Shell standing for com.google.firebase.firestore.auth.FirebaseAuthCredentialsProvider (firebase-firestore) (R8-named internal of the real library). Only the app's merged-lambda
// dispatchers (app/handlers, app/adapters2) name it; no Firebase stand-in of stubs/ creates one,
// so its method refuses to run.
package com.google.firebase.firestore.auth;

import com.google.firebase.inject.Provider;

public final class FirebaseAuthCredentialsProvider {

    private FirebaseAuthCredentialsProvider() {
    }

    public static void b(FirebaseAuthCredentialsProvider credentials, Provider provider) {
        throw new UnsupportedOperationException("not part of the Firebase stand-ins");
    }
}
