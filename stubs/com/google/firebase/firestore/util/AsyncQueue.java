// Shell standing for com.google.firebase.firestore.util.AsyncQueue (firebase-firestore) (R8-named internal of the real library). Only the app's merged-lambda
// dispatchers (app/handlers, app/adapters2) name it; no Firebase stand-in of stubs/ creates one,
// so its method refuses to run.
package com.google.firebase.firestore.util;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;

public final class AsyncQueue {

    private AsyncQueue() {
    }

    public static void e(Callable callable, Executor executor, TaskCompletionSource source) {
        throw new UnsupportedOperationException("not part of the Firebase stand-ins");
    }

    public static void g(Runnable runnable, Throwable[] failure, Semaphore done) {
        throw new UnsupportedOperationException("not part of the Firebase stand-ins");
    }
}
