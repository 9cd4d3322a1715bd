/*
 * Reacts to a failed Google Play services task by reporting the failure to the object that created
 * the listener. The kind given at construction picks how owner is cast and what is shown or
 * broadcast, and the exception itself is never read.
 */
package app.listeners;

import android.app.Dialog;

import com.google.android.gms.tasks.OnFailureListener;
import com.alravio.withu.R;
import com.alravio.withu.services.Uploader;
import com.alravio.withu.ui.activities.NotepadActivity;
import com.alravio.withu.ui.activities.ProfileActivity;
import com.alravio.withu.workers.UploadWorker;

public final class FailureHandlerListener implements OnFailureListener {
    public final int kind; public final Object owner;
	public FailureHandlerListener(Object owner, final int kind){
		this.kind = kind;
		this.owner = owner;
	}
	@Override public final void onFailure(Exception it){
		// Kind must match the owner's class: 0 expects an Uploader, 1 a NotepadActivity, 2 a
		// ProfileActivity and any other value an UploadWorker, otherwise the cast throws
		// ClassCastException.
		switch (kind){
			case 0:{
				Uploader uploader = (Uploader) owner;
				uploader.broadcastStatus("upload_failed", -1);
				break;
			}
			case 1:{
				NotepadActivity activity = (NotepadActivity) owner;
				String failed_sync_note = activity.getString(R.string.failed_sync_note);
		        activity.showMessageDialog(failed_sync_note, false);
				break;
			}
			case 2:{
				ProfileActivity activity = (ProfileActivity) owner;
				Dialog loadingDialog = activity.loadingDialog;
				if (loadingDialog != null && loadingDialog.isShowing()) {
				    activity.loadingDialog.dismiss();
				}
				String something_went_wrong = activity.getString(R.string.something_went_wrong);
		        activity.showSnackbar(something_went_wrong);
				break;
			}
			default:{
				UploadWorker worker = (UploadWorker) owner;
				worker.broadcastProgress("upload_failed", -1);
				break;
			}
		}
	}
}
