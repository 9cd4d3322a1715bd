/*
 * Turns Firebase Storage upload progress snapshots into whole-number percentages and broadcasts
 * each one through the Uploader as upload_progress.
 */
package app.listeners;

import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.UploadTask;
import com.alravio.withu.services.Uploader;

import java.io.File;

public final class UploadProgressListener implements OnProgressListener {
    public final int kind; public final File file; public final Uploader uploader;
	public UploadProgressListener(File f, Uploader uploader, final int kind){
		this.kind = kind; this.file = f; this.uploader = uploader;
	}
	@Override public final void onProgress(Object object){
		// All four branches compute the same thing, so kind does not change the outcome.
		switch (kind){
			case 0:{
				File f = this.file;
				Uploader uploader = this.uploader;
				UploadTask.TaskSnapshot taskSnapshot = (UploadTask.TaskSnapshot) object;
				// The total comes from the local file's current length, read again on every
				// callback, not from the snapshot; java.io.File reports 0 for a missing file.
				long fileSize = f.length();
                long totalBytesTransferred = taskSnapshot.getBytesTransferred();
                // The percentage is truncated toward zero: 1536 of 2048 bytes gives 75.0 and then
                // 75, and 2047 of 2048 gives 99.95 and then 99. With a length of 0 the double
                // division yields NaN when nothing has been sent, which casts to 0, or Infinity
                // otherwise, which casts to Integer.MAX_VALUE.
                int progress = (int)(100.0 * (double)totalBytesTransferred / (double)fileSize);
				uploader.broadcastStatus("upload_progress", progress);
				break;
			}
			case 1:{
				File f = this.file;
				Uploader uploader = this.uploader;
				UploadTask.TaskSnapshot taskSnapshot = (UploadTask.TaskSnapshot) object;
				long fileSize = f.length();
                long totalBytesTransferred = taskSnapshot.getBytesTransferred();
                int progress = (int)(100.0 * (double)totalBytesTransferred / (double)fileSize);
				uploader.broadcastStatus("upload_progress", progress);
				break;
			}
			case 2:{
				File f = this.file;
				Uploader uploader = this.uploader;
				UploadTask.TaskSnapshot taskSnapshot = (UploadTask.TaskSnapshot) object;
				long fileSize = f.length();
                long totalBytesTransferred = taskSnapshot.getBytesTransferred();
                int progress = (int)(100.0 * (double)totalBytesTransferred / (double)fileSize);
                uploader.broadcastStatus("upload_progress", progress);
				break;
			}
			default:{
				File f = this.file;
				Uploader uploader = this.uploader;
				UploadTask.TaskSnapshot taskSnapshot = (UploadTask.TaskSnapshot) object;
				long fileSize = f.length();
                long totalBytesTransferred = taskSnapshot.getBytesTransferred();
                int progress = (int)(100.0 * (double)totalBytesTransferred / (double)fileSize);
				uploader.broadcastStatus("upload_progress", progress);
				break;
			}
		}
	}
}
