/*
 * Wraps an OutputStream, passing each write through and then turning the running byte count into a
 * percentage shown as download status and a progress notification. Every write overload forwards
 * to the wrapped stream before calling reportProgress, so progress only advances once the bytes
 * were accepted.
 */
package app.backup;

import app.handlers.ActivityCallbackDispatcher;

import java.io.IOException;
import java.io.OutputStream;

public class ProgressOutputStream extends OutputStream {

    public OutputStream out;
    public int bytesWritten;
    public long totalLength;
    public ProgressListener listener;

    public ProgressOutputStream(OutputStream out, long totalLength, ProgressListener listener) {
        this.out = out;
        this.listener = listener;
        this.bytesWritten = 0;
        this.totalLength = totalLength;
    }

    public interface ProgressListener {
    }

    public final void reportProgress(int writteNow) {

        // Running total across all writes; with totalLength 2048, after 512 bytes the percent
        // below is 512*100/2048 = 25, computed in long so the product does not overflow int, and
        // totalLength must be nonzero.
        bytesWritten += writteNow;
        // The listener must be an ActivityCallbackDispatcher whose target is a DownloadFileTask, or
        // this cast throws.
        DownloadFileTask progress = (DownloadFileTask) ((ActivityCallbackDispatcher) listener).target;
        // Percentage of the total length written so far.
        int percent = (int) ((long) bytesWritten * 100 / totalLength);
        progress.setStatus("Downloading backup from DropBox.. " + percent + "%");
        // The second argument is true only while the percentage is still 0.
        progress.showProgressNotification(percent, percent <= 0);
    }


    @Override
    public void write(byte b[], int off, int len) throws IOException {
        out.write(b, off, len);
        reportProgress(len);
    }

    @Override
    public void write(byte b[]) throws IOException {

        out.write(b);
        reportProgress(b.length);
    }

    @Override
    public void write(int oneByte) {
        try {
            out.write(oneByte);
            reportProgress(1);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
