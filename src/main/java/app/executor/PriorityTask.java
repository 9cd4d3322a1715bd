/*
 * Wraps a PriorityRunnable in a FutureTask so the priority pool's queue can order waiting work by
 * priority, then by sequence.
 */
package app.executor;

import java.util.concurrent.FutureTask;

import task.PriorityRunnable;
import app.util.FlagUtils;

public class PriorityTask extends FutureTask<PriorityRunnable> implements Comparable {

    public final PriorityRunnable runnable;

    public PriorityTask(PriorityRunnable runnable) {
        // Passes null as the result, so get() on this future returns null once the runnable
        // finishes.
        super(runnable, null);
        this.runnable = runnable;
    }

    @Override
    public int compareTo(Object another) {
        final PriorityTask another1 = (PriorityTask) another;
        final int me = runnable.priority;
        final int meT = runnable.sequence;
        final int that = another1.runnable.priority;
        final int thatT = another1.runnable.sequence;

        // PriorityBlockingQueue takes the smallest first; equal priorities run in ascending
        // sequence (5 before 7 gives -2), otherwise the larger FlagUtils.ordinal wins (ordinals 3
        // versus 1 gives 1 - 3 = -2, so this task runs first).
        return me == that ? meT - thatT : FlagUtils.ordinal(that) - FlagUtils.ordinal(me);
    }

}
