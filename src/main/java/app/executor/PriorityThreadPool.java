/*
 * Fixed-size thread pool whose waiting queue is ordered by PriorityTask, with submit wrapping each
 * task so it can be compared.
 */
package app.executor;

import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import task.PriorityRunnable;

public class PriorityThreadPool extends ThreadPoolExecutor {

    public PriorityThreadPool(int poolSize, ThreadFactory priorityThreadFactory) {
        // Core and maximum are equal and the queue is unbounded, so the pool never grows past
        // poolSize; until all threads exist, new tasks start directly on a new thread instead of
        // being queued by priority.
        super(poolSize, poolSize, 0, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>(), priorityThreadFactory);
    }

    @Override
    public Future<?> submit(Runnable task) {
        // The cast requires a PriorityRunnable; any other Runnable throws ClassCastException here
        // before anything is queued.
        final PriorityTask futureTask = new PriorityTask((PriorityRunnable) task);
        execute(futureTask);
        return futureTask;
    }

}
