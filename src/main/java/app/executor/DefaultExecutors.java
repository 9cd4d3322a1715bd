/*
 * Builds the app's three executors once: a fixed priority pool for background work, one sequential
 * disk thread, and a main-thread poster.
 */
package app.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DefaultExecutors implements AppUtils {

    /**
     * Two threads per processor plus one; with 4 processors the pool has 9 threads.
     */
    public static final int POOL_SIZE = Runtime.getRuntime().availableProcessors() * 2 + 1;

    public final PriorityThreadPool backgroundPool;
    public final Executor diskExecutor;
    public final Executor mainExecutor;

    public DefaultExecutors() {
        this.backgroundPool = new PriorityThreadPool(POOL_SIZE, new PriorityThreadFactory(10));
        // A single thread runs disk work strictly one task at a time, in submission order.
        this.diskExecutor = Executors.newSingleThreadExecutor();
        this.mainExecutor = new MainThreadExecutor();
    }

}
