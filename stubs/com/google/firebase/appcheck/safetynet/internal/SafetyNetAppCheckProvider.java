// Shell standing for com.google.firebase.appcheck.safetynet.internal.SafetyNetAppCheckProvider (firebase-appcheck-safetynet); the GoogleApiAvailability parameter is taken as Object (R8-named internal of the real library). Only the app's merged-lambda
// dispatchers (app/handlers, app/adapters2) name it; no Firebase stand-in of stubs/ creates one,
// so its method refuses to run.
package com.google.firebase.appcheck.safetynet.internal;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class SafetyNetAppCheckProvider {

    private SafetyNetAppCheckProvider() {
    }

    public static void a(SafetyNetAppCheckProvider provider, Object googleApiAvailability,
                         TaskCompletionSource source) {
        throw new UnsupportedOperationException("not part of the Firebase stand-ins");
    }
}
