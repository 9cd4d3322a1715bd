/*
 * Provides a progress listener whose kind selects what is reported. Kind 0 converts download
 * progress into a notification and an EventBus broadcast on the downloader. Kind 1 reports upload
 * percent to the Uploader. Other kinds report upload percent to the UploadWorker. Upload percent
 * is measured against the local file's length, not the snapshot's total.
 */
package app.listeners;

import android.content.Intent;

import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.UploadTask;
import com.alravio.withu.model.Download;
import com.alravio.withu.model.EventIntent;
import com.alravio.withu.services.Downloader;
import com.alravio.withu.services.Uploader;
import com.alravio.withu.workers.UploadWorker;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public final class ProgressListener implements OnProgressListener {

    public final int kind;
    public final Object target;
    public final Object argument;

    public ProgressListener(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onProgress(Object obj) {
        switch(kind)
        {
            case 0:
                Downloader downloader = (Downloader) target;
                Download download = (Download) argument;
                FileDownloadTask.TaskSnapshot taskSnapshot = (FileDownloadTask.TaskSnapshot) obj;
                // Percent is a double, for example 512 of 2048 bytes gives 25.0.
                double percent = (taskSnapshot.getBytesTransferred() * 100.0) / taskSnapshot.getTotalByteCount();
                // Notifying and posting happen only when the exact percent differs from the last
                // stored value, so repeated callbacks at the same byte count send nothing new.
                if (downloader.getProgressValue() != percent) {
                    // Truncation means 99.9 shows as 99.
                    int progress = (int) percent;
                    downloader.showNotification(progress, false);
                    downloader.setProgressValue(percent);
                    // Puts the update action, the download key and the integer percent on the
                    // downloader's intent, then posts it wrapped in EventIntent on the default
                    // EventBus.
                    Intent intent = downloader.getIntent();
                    intent.setAction("com.example.withu.download_update");
                    Intent intent2 = downloader.getIntent();
                    intent2.putExtra("key", download.getKey());
                    Intent intent3 = downloader.getIntent();
                    intent3.putExtra("download_progress", progress);
                    EventBus.getDefault().post(new EventIntent(downloader.getIntent()));
                }
                return;
            case 1:
                //Uploader
                File towerFile = (File) target;
                Uploader uploader = (Uploader) argument;
                UploadTask.TaskSnapshot taskSnapshot2 = (UploadTask.TaskSnapshot) obj;
                long length = towerFile.length();
                // Uses the file's size on disk as the total, for example 300 of 1200 bytes reports
                // 25.
                uploader.broadcastStatus("upload_progress", (int) (taskSnapshot2.getBytesTransferred() * 100.0 / length));
                break;
            default:
                //UploadWorker
                File videoFile = (File) target;
                UploadWorker uploadWorker = (UploadWorker) argument;
                UploadTask.TaskSnapshot taskSnapshot3 = (UploadTask.TaskSnapshot) obj;
                long length2 = videoFile.length();
                // Same calculation as the Uploader case, but reported through the worker's
                // broadcastProgress.
                uploadWorker.broadcastProgress("upload_progress", (int) (taskSnapshot3.getBytesTransferred() * 100.0 / length2));


        }
    }
}
