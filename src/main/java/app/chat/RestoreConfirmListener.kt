package app.chat

import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import com.alravio.withu.R
import app.dialog.GenericDialog
import app.emoticon.MediaFiles
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.progress.ProgressMonitor
import java.io.File

/**
 * Confirms restoring a downloaded backup zip. The zip is extracted into the zip media dir, and the
 * app restarts on success.
 */
class RestoreConfirmListener(private val fragment: BackupFragment, private val downloadedFile: File) :
        GenericDialog.GenericDialogListener {

    override fun onCancel() {}

    override fun onConfirm(post_replay: Boolean) {
        Snackbar.make(fragment.rootView, fragment.getString(R.string.restoring), 5000).show()
        val listener = fragment
        val filePath = downloadedFile.absolutePath
        try {
            val unzipTask = ZipFile(filePath)
            val callbacks = unzipTask.progressMonitor
            // With isRunInThread set, extractAll returns at once. The loop below waits on the
            // progress monitor, on a thread of its own, until it reports READY.
            unzipTask.isRunInThread = true
            unzipTask.extractAll(MediaFiles.getMediaDirPath("media_type_zip"))
            // poll until the background extraction is done
          Thread {
            while (true) {
                // Checks every 100 ms until extraction ends; the outcome is handled on the UI
                // thread. A cancelled result only prints.
                if (callbacks.state == ProgressMonitor.State.READY) {
                    if (callbacks.result == ProgressMonitor.Result.SUCCESS) {
                        listener.activity?.runOnUiThread { listener.restartAfterRestore() }
                    } else if (callbacks.result == ProgressMonitor.Result.ERROR) {
                        listener.activity?.runOnUiThread { Toast.makeText(listener.activity, "Folder seems corrupted. Please try downloading the backup again.", Toast.LENGTH_LONG).show() }
                    } else if (callbacks.result == ProgressMonitor.Result.CANCELLED) {
                        println("Task cancelled")
                    }
                    break
                }
                Thread.sleep(100)
            }
          }.start()
        } catch (e: Exception) {
            // Covers exceptions from opening the zip or starting extraction, such as an unreadable
            // file.
            Toast.makeText(listener.activity, "Folder seems corrupted. Please try downloading the backup again.", Toast.LENGTH_LONG).show()
        }
    }
}
