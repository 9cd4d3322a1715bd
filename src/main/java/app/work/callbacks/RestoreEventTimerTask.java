package app.work.callbacks;

import android.content.Intent;

import com.google.firebase.firestore.DocumentSnapshot;
import com.alravio.withu.model.EventIntent;
import com.alravio.withu.workers.RestoreEventWorker;

import org.greenrobot.eventbus.EventBus;

import java.util.TimerTask;

/**
 * Restores the fetched events one at a time on the worker's timer: each run stores the next pending
 * event (and schedules its alert), posts the progress on the event action and schedules the next
 * run; after the last event the fetch is marked complete.
 */
public final class RestoreEventTimerTask extends TimerTask {
    public final RestoreEventWorker worker;

    public RestoreEventTimerTask(RestoreEventWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        int index = worker.fetchAttempts;
        if (index < worker.fetchLimit && index < worker.pendingEvents.size()) {
            DocumentSnapshot document = worker.pendingEvents.get(index);
            // An initial load stores the event as a new one without posting it.
            worker.progress.handleSnapshot(document, 102, true);
            worker.fetchAttempts = index + 1;
            worker.broadcastIntent = new Intent("com.example.withu.message.event");
            worker.broadcastIntent.putExtra("total", (long) worker.fetchLimit);
            worker.broadcastIntent.putExtra("count", (long) worker.fetchAttempts);
            EventBus.getDefault().post(new EventIntent(worker.broadcastIntent));
            worker.timer.schedule(new RestoreEventTimerTask(worker), worker.retryDelay);
        } else {
            worker.markFetchComplete();
        }
    }
}
