package listeners;

import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.OnProgressListener;
import com.alravio.withu.model.Download;
import com.alravio.withu.services.Downloader;

/**
 * Shows the Firebase Storage download of the Downloader service's current item on its notification,
 * in percent; without a known size the bar stays indeterminate. The trailing int selects the
 * callback body; 0 is the only one.
 */
public final class DownloadProgressListener implements OnProgressListener {
    public final Downloader downloader;
    public final Download download;
    public final int kind;

    public DownloadProgressListener(Downloader downloader, Download download, int kind) {
        this.downloader = downloader;
        this.download = download;
        this.kind = kind;
    }

    @Override
    public void onProgress(Object object) {
        FileDownloadTask.TaskSnapshot snapshot = (FileDownloadTask.TaskSnapshot) object;
        long total = snapshot.getTotalByteCount();
        if (total > 0) {
            downloader.setProgressValue(100.0 * snapshot.getBytesTransferred() / total);
            downloader.showNotification((int) downloader.getProgressValue(), false);
        } else {
            downloader.showNotification(-1, true);
        }
    }
}
