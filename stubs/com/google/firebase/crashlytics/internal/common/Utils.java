// Shell standing for com.google.firebase.crashlytics.internal.common.Utils (firebase-crashlytics):
// only its R8-named lambda, which the app's merged-lambda dispatcher names, is kept.
package com.google.firebase.crashlytics.internal.common;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.CountDownLatch;

public final class Utils {

    private Utils() {
    }

    // The real lambda of awaitEvenIfOnMainThread: the task is done, so the waiting latch opens.
    public static Object a(CountDownLatch latch, Task task) {
        latch.countDown();
        return null;
    }
}
