// Shell standing for com.google.firebase.firestore.core.FirestoreClient (firebase-firestore) (R8-named internal of the real library). Only the app's merged-lambda
// dispatchers (app/handlers, app/adapters2) name it; no Firebase stand-in of stubs/ creates one,
// so its method refuses to run.
package com.google.firebase.firestore.core;

import android.content.Context;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.LoadBundleTask;
import com.google.firebase.firestore.bundle.BundleReader;

import java.util.List;

public final class FirestoreClient {

    private FirestoreClient() {
    }

    public static void e(FirestoreClient client, TaskCompletionSource source, Context context,
                         FirebaseFirestoreSettings settings) {
        throw new UnsupportedOperationException("not part of the Firebase stand-ins");
    }

    public static void o(FirestoreClient client, String name, TaskCompletionSource source) {
        throw new UnsupportedOperationException("not part of the Firebase stand-ins");
    }

    public static void q(FirestoreClient client, BundleReader reader, LoadBundleTask task) {
        throw new UnsupportedOperationException("not part of the Firebase stand-ins");
    }

    public static void r(FirestoreClient client, List mutations, TaskCompletionSource source) {
        throw new UnsupportedOperationException("not part of the Firebase stand-ins");
    }
}
