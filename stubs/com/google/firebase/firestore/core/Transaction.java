// Shell standing for com.google.firebase.firestore.core.Transaction (firebase-firestore) (R8-named internal of the real library). Only the app's merged-lambda
// dispatchers (app/handlers, app/adapters2) name it; no Firebase stand-in of stubs/ creates one,
// so its method refuses to run.
package com.google.firebase.firestore.core;

import com.google.android.gms.tasks.Task;

public final class Transaction {

    private Transaction() {
    }

    public static Object b(Transaction transaction, Task task) {
        throw new UnsupportedOperationException("not part of the Firebase stand-ins");
    }
}
