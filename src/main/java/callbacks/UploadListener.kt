package callbacks

import app.backup.FileUploadTask
import com.alravio.withu.services.backup.DropBoxUploader
import files.FileMetadata

/** End of the backup archive's upload to Dropbox; the result stays on the service's notification. */
class UploadListener(val service: DropBoxUploader) : FileUploadTask.Callback {
    override fun onUploaded(result: FileMetadata?) {
        service.statusMessage = "Dropbox Backup Completed!"
        service.showNotification(100, false)
        service.stopForeground(false)
    }

    override fun onError(error: Exception?) {
        service.statusMessage = "Unable to backup. Something went wrong"
        service.showNotification(-1, false)
        service.stopForeground(false)
        service.stopSelf()
    }
}
