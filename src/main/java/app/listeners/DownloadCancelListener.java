/*
 * Reacts to a cancelled download task. A chat or home wallpaper download first clears the matching
 * wallpaper setting on the downloader. Every cancel then broadcasts "download_cancel" under the
 * download's key.
 */
package app.listeners;

import com.google.android.gms.tasks.OnCanceledListener;
import com.alravio.withu.model.Download;
import com.alravio.withu.services.Downloader;

import kotlin.text.StringsKt;

public final class DownloadCancelListener implements OnCanceledListener {
    public final  Downloader downloader;
    public final  Download download;

    @Override
    public final void onCanceled() {

        // The type check ignores case because the third argument is true.
        if (StringsKt.equals(download.getType(), "media_type_chat_wallpaper", true )) {
            downloader.setChatWallpaper("");
        } else if (StringsKt.equals(download.getType(), "media_type_home_wallpaper", true )) {
            downloader.setHomeWallpaper("");
        }
        String a = download.getKey();
        downloader.broadcastStatus(a, "download_cancel", "");
    }

    public DownloadCancelListener(Downloader downloader, Download download) {
        this.downloader = downloader;
        this.download = download;
    }
}
