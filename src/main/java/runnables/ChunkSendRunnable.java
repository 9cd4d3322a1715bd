package runnables;

import com.alravio.withu.model.Content;
import com.alravio.withu.workers.UploadWorker;

/** Sends the next part of a long text through the worker; posted 2000 ms after the previous part. */
public final class ChunkSendRunnable implements Runnable {
    public final int kind;
    public final UploadWorker worker;
    public final Content content;

    public ChunkSendRunnable(UploadWorker worker, Content content, int kind) {
        this.kind = kind;
        this.worker = worker;
        this.content = content;
    }

    @Override
    public final void run() {
        worker.sendNextChunk(content);
    }
}
