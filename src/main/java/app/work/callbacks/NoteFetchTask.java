package app.work.callbacks;

import com.google.firebase.firestore.DocumentSnapshot;
import com.alravio.withu.workers.RestoreNotesWorker;

import java.util.TimerTask;

/**
 * Restores the fetched notes one at a time on the worker's timer: each run stores the next pending
 * note, reports the progress and schedules the next run; after the last note the fetch is marked
 * complete.
 */
public final class NoteFetchTask extends TimerTask {
    public final RestoreNotesWorker worker;

    public NoteFetchTask(RestoreNotesWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        int index = worker.fetchAttempts;
        if (index < worker.fetchLimit && index < worker.pendingNotes.size()) {
            DocumentSnapshot document = worker.pendingNotes.get(index);
            // 102 stores the note as a new one.
            worker.progress.applyNoteSnapshot(document, 102);
            worker.fetchAttempts = index + 1;
            RestoreNotesWorker.broadcastProgress(worker, worker.fetchAttempts, worker.fetchLimit);
            worker.timer.schedule(new NoteFetchTask(worker), worker.retryDelay);
        } else {
            worker.markFetchComplete();
        }
    }
}
