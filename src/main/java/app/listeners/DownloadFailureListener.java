/*
 * Handles a failed download task by passing the download and the localized "download failed" text
 * to the downloader's failure handler. The exception itself is never read or forwarded, so every
 * failure shows the same message.
 */
package app.listeners;

import com.google.android.gms.tasks.OnFailureListener;
import com.alravio.withu.R;
import com.alravio.withu.model.Download;
import com.alravio.withu.services.Downloader;

public final class DownloadFailureListener implements OnFailureListener {
    public final  Downloader downloader;
    public final  Download download;

    @Override
    public final void onFailure(Exception exc) {

        String string = downloader.getString(R.string.download_failed_message);
        downloader.handleFailure(download, string);
    }

    public DownloadFailureListener(Downloader downloader, Download download) {
        this.downloader = downloader;
        this.download = download;
    }
}
