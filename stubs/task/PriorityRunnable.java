/*
 * Stands in for PRDownloader's DownloadRunnable with its DownloadTask (com.downloader.internal,
 * JitPack only), under the name the app's copy of PRDownloader's core (app.executor) uses: runs one
 * DownloadRequest on the download pool. It fetches the url with HttpURLConnection into
 * "<file>.temp", renames that to dirPath/fileName when complete, and reports start, progress (at
 * most every 100 ms), completion and errors on the main thread.
 */
package task;

import com.downloader.Error;
import com.downloader.Progress;
import com.downloader.Status;
import com.downloader.internal.DownloadRequestQueue;
import com.downloader.request.DownloadRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;

import app.executor.AppExecutors;
import app.executor.DefaultExecutors;

public class PriorityRunnable implements Runnable {
    public final int priority;
    public final int sequence;
    public final DownloadRequest request;

    public PriorityRunnable(DownloadRequest request) {
        this.request = request;
        this.priority = request.priority;
        this.sequence = request.sequenceNumber;
    }

    @Override
    public void run() {
        final DownloadRequest request = this.request;
        Executor main = ((DefaultExecutors) AppExecutors.getInstance().executors).mainExecutor;
        request.status = Status.RUNNING;
        if (request.onStartOrResumeListener != null) {
            main.execute(request.onStartOrResumeListener::onStartOrResume);
        }
        File file = new File(request.dirPath, request.fileName);
        File temp = new File(file.getPath() + ".temp");
        HttpURLConnection connection = null;
        Error error = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(request.connectTimeout);
            connection.setReadTimeout(request.readTimeout);
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                error = new Error(false, code, connection.getResponseMessage());
            } else {
                request.totalBytes = connection.getContentLengthLong();
                File dir = file.getParentFile();
                if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("Can't create " + dir);
                long reported = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    // Unlike PRDownloader, whose task checks between reads for a cancel or pause
                    // and resumes a partial .temp file with a Range header, this loop never stops
                    // early and always downloads from byte zero.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        request.downloadedBytes += n;
                        long now = System.currentTimeMillis();
                        if (request.onProgressListener != null && now - reported >= 100) {
                            reported = now;
                            Progress progress = new Progress(request.downloadedBytes, request.totalBytes);
                            main.execute(() -> request.onProgressListener.onProgress(progress));
                        }
                    }
                }
                if (file.exists() && !file.delete() || !temp.renameTo(file)) throw new IOException("Can't write " + file);
            }
        } catch (IOException e) {
            error = new Error(true, 0, e.getMessage());
        } finally {
            if (connection != null) connection.disconnect();
        }
        if (error != null && temp.exists()) temp.delete();
        request.status = error == null ? Status.COMPLETED : Status.FAILED;
        DownloadRequestQueue.getInstance().finish(request);
        final Error failure = error;
        if (request.onDownloadListener != null) {
            main.execute(() -> {
                if (failure == null) request.onDownloadListener.onDownloadComplete();
                else request.onDownloadListener.onError(failure);
            });
        }
    }
}
