/*
 * Finishes a content upload once its Storage task completes. On success it closes the source
 * stream, turns the task's result Uri into a string and builds a message map keyed by the sender's
 * position. It then hands that map as JSON to the owner's notification sender before broadcasting
 * upload_completed. Kind 0 and the default handle documents for an Uploader or an UploadWorker,
 * and kind 1 handles a video with a thumbnail for an Uploader. A task that did not succeed gets no
 * action in any branch.
 */
package app.listeners;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FieldValue;
import com.alravio.withu.model.Content;
import com.alravio.withu.services.Uploader;
import com.alravio.withu.workers.UploadWorker;

import app.emoticon.JsonUtils;
import kotlin.text.StringsKt;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class UploadSuccessListener implements OnCompleteListener {
    public final int kind; public final Object value; public final Object owner; public final com.alravio.withu.model.Content content;
	// owner is an Uploader for kind 0 and an UploadWorker otherwise
	public UploadSuccessListener(InputStream stream, Object uploader, Content cItem, final int kind){
		this.kind = kind;
		this.value = stream;
		this.owner = uploader;
		this.content = cItem;
	}
	/**
	 * Always sets kind 1 and stores the thumbnail String in value; the first constructor given
	 * kind 1 would leave a stream there, and the cast to String in onComplete would throw.
	 */
	public UploadSuccessListener(Uploader uploader, Content cItem, String video_thumbnail_uri){
		this.kind = 1;
		this.owner = uploader;
		this.content = cItem;
		this.value = video_thumbnail_uri;
	}
	@Override public final void onComplete(Task task){
		switch (kind){
			case 0:{
				InputStream stream = (InputStream) value;
				Uploader uploader = (Uploader) owner;
				Content cItem = content;
		        if (task.isSuccessful()){
		            try {
		                stream.close();
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		            // The result is cast to Uri, so the task must complete with a download Uri;
		            // its toString becomes the stored path.
		            Uri downloadUri = (Uri) task.getResult();
		            String mUploadPath = downloadUri.toString();
		
		            Map<String, Object> contentMap = new HashMap<>();
		            // A position of 1 writes the path under uo_documents; any other value, such as
		            // 2 or an unset 0, writes ut_documents.
		            if (uploader.myPosition == 1)
		                contentMap.put("uo_documents", mUploadPath);
		            else
		                contentMap.put("ut_documents", mUploadPath);
		            // time holds FieldValue.serverTimestamp() rather than a device clock value,
		            // and delete_time is left out when the destroy seconds are 0.
		            contentMap.put("time", FieldValue.serverTimestamp());
		
		            if (cItem.getDestroySeconds() != 0) {
		                contentMap.put("delete_time", cItem.getDestroySeconds());
		            }
		            if (cItem.getRedirectKey() != null && !TextUtils.isEmpty(cItem.getRedirectKey())) {
		                contentMap.put("redirect_key", cItem.getRedirectKey());
		            }
		            contentMap.put("status", "sent");
		            // Only failures while adding the key, sending the notification or broadcasting
		            // turn into upload_failed; the Uri cast and map building above run outside
		            // this try.
		            try {
		                contentMap.put("key", cItem.getKey());
		                if (uploader.listener != null) {
		                    uploader.listener.sendPartnerNotification(JsonUtils.toJson(contentMap));
		                }
		                uploader.broadcastStatus("upload_completed", -1);
		            } catch (Exception e) {
		                uploader.broadcastStatus("upload_failed", -1);
		            }
		        }
				break;
			}
			case 1:{
				Uploader uploader = (Uploader) owner;
				Content cItem = content;
				String video_thumbnail_uri = (String) value;
				if (task.isSuccessful()){
					try {
						// The video stream belongs to the Uploader rather than being passed in,
						// and it is closed only when non-null.
						if (uploader.videoStream != null) {
							uploader.videoStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				
					Uri downloadUri = (Uri) task.getResult();
					String mUploadPath = downloadUri.toString();
				
					Map<String, Object> contentMap = new HashMap<>();
					if (uploader.myPosition == 1)
						contentMap.put("uo_video", mUploadPath);
					else
						contentMap.put("ut_video", mUploadPath);
					contentMap.put("time", FieldValue.serverTimestamp());
				
					if (cItem.getDestroySeconds() != 0) {
						contentMap.put("delete_time", cItem.getDestroySeconds());
					}
					contentMap.put("thumb", video_thumbnail_uri);
					if (cItem.getRedirectKey() != null && !TextUtils.isEmpty(cItem.getRedirectKey())) {
						contentMap.put("redirect_key", cItem.getRedirectKey());
					}
					contentMap.put("status", "sent");
					// sContent is added only when the sub content is non-null and not empty.
					if (cItem.getSub_content()!=null && !StringsKt.equals(cItem.getSub_content(), "", true)){
						contentMap.put("sContent", cItem.getSub_content());
					}
					contentMap.put("key", cItem.getKey());
					// Unlike kind 0, no try wraps the notification and broadcast here, so an
					// exception from sendPartnerNotification propagates and neither status is
					// broadcast.
					if (uploader.listener != null) {
						uploader.listener.sendPartnerNotification(JsonUtils.toJson(contentMap));
					}
					uploader.broadcastStatus("upload_completed", -1);
				}
				break;
			}
			default:{
				InputStream stream = (InputStream) value;
				UploadWorker worker = (UploadWorker) owner;
				Content cItem = content;
		        if (task.isSuccessful()){
		            try {
		                stream.close();
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		            Uri downloadUri = (Uri) task.getResult();
		            String mUploadPath = downloadUri.toString();
		            Map<String, Object> contentMap = new HashMap<>();
		            // Same document payload as kind 0, but the position comes from the worker's
		            // userPosition, and the notification goes through dataSender with
		            // broadcastProgress.
		            if (worker.userPosition == 1)
		                contentMap.put("uo_documents", mUploadPath);
		            else
		                contentMap.put("ut_documents", mUploadPath);
		            contentMap.put("time", FieldValue.serverTimestamp());
		
		            if (cItem.getDestroySeconds() != 0) {
		                contentMap.put("delete_time", cItem.getDestroySeconds());
		            }
		            if (cItem.getRedirectKey() != null && !TextUtils.isEmpty(cItem.getRedirectKey())) {
		                contentMap.put("redirect_key", cItem.getRedirectKey());
		            }
		            contentMap.put("status", "sent");
		            try {
		                contentMap.put("key", cItem.getKey());
		                if (worker.dataSender != null) {
		                    worker.dataSender.sendPartnerNotification(JsonUtils.toJson(contentMap));
		                }
		                worker.broadcastProgress("upload_completed", -1);
		            } catch (Exception e) {
		                worker.broadcastProgress("upload_failed", -1);
		            }
		        }
				break;
			}
		}
	}
}
