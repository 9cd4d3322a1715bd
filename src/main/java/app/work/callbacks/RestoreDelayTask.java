package app.work.callbacks;

import android.content.Intent;

import com.google.firebase.firestore.DocumentSnapshot;
import com.alravio.withu.model.EventIntent;
import com.alravio.withu.workers.RestoreContentWorker;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.TimerTask;

/**
 * Restores one fetched page of chat messages, one message per run of the worker's timer, posting
 * the progress on the given action. When the page is done, a full restore asks for the next
 * (older) page, and any other restore announces that the chat fetch is complete.
 */
public final class RestoreDelayTask extends TimerTask {
    public final RestoreContentWorker worker;
    public final String action;

    public RestoreDelayTask(RestoreContentWorker worker, String action) {
        this.worker = worker;
        this.action = action;
    }

    @Override
    public void run() {
        List<? extends DocumentSnapshot> documents = worker.pendingDocuments;
        int total = documents == null ? 0 : Math.min(worker.restoreBatch, documents.size());
        int index = worker.restoreStep;
        if (index < total) {
            // An initial load stores the message without posting it.
            worker.restoreHelper.handleSnapshot(documents.get(index), 102, true);
            worker.restoreStep = index + 1;
            RestoreContentWorker.sendProgress(worker, action, worker.restoreStep, total);
            // batchSize is the pause between two messages: longer for a full restore.
            worker.restoreTimer.schedule(new RestoreDelayTask(worker, action), worker.batchSize);
            return;
        }
        if (worker.restoreType != null && worker.restoreType.contains("full_restore") && total > 0) {
            // Pages come newest first, so the last message of this page bounds the next query.
            DocumentSnapshot oldest = documents.get(total - 1);
            if (oldest.getTimestamp("time") != null) {
                worker.fetchMemories(oldest.getTimestamp("time").toDate().getTime());
                return;
            }
        }
        worker.broadcastIntent = new Intent(action);
        worker.broadcastIntent.putExtra("fetch_server_chat_complete", total > 0);
        EventBus.getDefault().post(new EventIntent(worker.broadcastIntent));
    }
}
