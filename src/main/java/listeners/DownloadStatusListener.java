package listeners;

import com.alravio.withu.R;
import com.alravio.withu.model.Download;
import com.alravio.withu.services.Downloader;
import com.downloader.Error;
import com.downloader.OnDownloadListener;

/**
 * Passes the end of one queued download to the Downloader service, which removes the item and
 * starts the next. A connection error gets the service's connection message, a server error the
 * server's reason.
 */
public class DownloadStatusListener implements OnDownloadListener {

    public final Downloader downloader;
    public final Download download;

    public DownloadStatusListener(Downloader downloader, Download download) {
        this.downloader = downloader;
        this.download = download;
    }

    @Override
    public void onDownloadComplete() {
        downloader.handleSuccess(download);
    }

    @Override
    public void onError(Error error) {
        String message = error.isConnectionError
                ? downloader.getString(R.string.download_connection_failed_message)
                : error.message != null ? error.message : "";
        downloader.handleFailure(download, message);
    }
}
