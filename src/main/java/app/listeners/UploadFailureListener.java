/*
 * Reports a failed upload task to an Uploader by broadcasting upload_failed with -1 as the
 * progress value.
 */
package app.listeners;

import com.google.android.gms.tasks.OnFailureListener;
import com.alravio.withu.services.Uploader;

public final class UploadFailureListener implements OnFailureListener {
    public final int kind; public final Uploader uploader;
	public UploadFailureListener(Uploader uploader, final int kind){
		this.kind = kind;
		this.uploader = uploader;
	}
	@Override public final void onFailure(Exception it){
		// Every kind, including unlisted ones, takes the same action, so kind has no effect on the
		// result and the exception argument is ignored.
		switch (kind){
			case 0:{
				Uploader uploader = this.uploader;
				uploader.broadcastStatus("upload_failed", -1);
				break;
			}
			case 1:{
				Uploader uploader = this.uploader;
				uploader.broadcastStatus("upload_failed", -1);
				break;
			}
			case 2:{
				Uploader uploader = this.uploader;
				uploader.broadcastStatus("upload_failed", -1);
				break;
			}
			default:{
				Uploader uploader = this.uploader;
				uploader.broadcastStatus("upload_failed", -1);
				break;
			}
		}
	}
}
