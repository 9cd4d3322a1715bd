package callbacks

import android.content.Intent
import app.backup.DownloadFileTask
import com.alravio.withu.services.backup.DropBoxDownloader
import helpers.EventPoster
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * End of a Dropbox backup download: a downloaded archive posts the restore action, as the Google
 * Drive download does; either way the final status stays on the service's notification.
 */
class DownloadListener(val service: DropBoxDownloader) : DownloadFileTask.DownloadListener {
    override fun onDownloaded(file: File?) {
        if (file != null && file.exists()) {
            service.statusMessage = "Backup downloaded successfully from Dropbox."
            EventPoster.post(Intent().apply { action = "com.example.withu.restore" }, EventBus.getDefault())
        } else {
            service.statusMessage = "There is no backup on Dropbox"
        }
        service.showNotification(-1, false)
        service.stopForeground(false)
    }

    override fun onError(e: Exception?) {
        service.statusMessage = "Unable to restore. Something went wrong"
        service.showNotification(-1, false)
        service.stopForeground(false)
        service.stopSelf()
    }
}
