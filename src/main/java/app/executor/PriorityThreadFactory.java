/*
 * Creates pool threads whose body first lowers its own priority and then runs the work the pool
 * hands it.
 */
package app.executor;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public class PriorityThreadFactory implements ThreadFactory {

    // The priority argument is not used; worker threads always get priority 10.
    public PriorityThreadFactory(int priority) {
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Android's setThreadPriority acts on the calling thread, so it must run
                    // inside the new thread; 10 is the background level, and any failure is
                    // ignored so the work still runs.
                    Process.setThreadPriority(10);
                } catch (Throwable ignored) {
                }
                runnable.run();
            }
        });
    }

}
