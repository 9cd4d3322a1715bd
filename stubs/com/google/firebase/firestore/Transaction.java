// Stands in for com.google.firebase.firestore.Transaction (firebase-firestore): only the type and
// the R8-named lambda the app's merged-lambda dispatchers name; this stand-in runs no transactions.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

public class Transaction {

    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private Transaction() {
    }

    // R8-named lambda of the real client (a task continuation): hands the task's result on.
    public static Object a(Transaction transaction, Task task) {
        return task.getResult();
    }
}
