// Shell standing for com.google.firebase.database.android.AndroidAuthTokenProvider (firebase-database) (R8-named internal of the real library). Only the app's merged-lambda
// dispatchers (app/handlers, app/adapters2) name it; no Firebase stand-in of stubs/ creates one,
// so its method refuses to run.
package com.google.firebase.database.android;

import com.google.firebase.inject.Provider;

public final class AndroidAuthTokenProvider {

    private AndroidAuthTokenProvider() {
    }

    public static void a(AndroidAuthTokenProvider tokens, Provider provider) {
        throw new UnsupportedOperationException("not part of the Firebase stand-ins");
    }
}
