/*
 * Handles a successful Google Play services task for several callers, chosen by the kind given at
 * construction. Depending on kind it records an uploaded profile image URL and notifies the
 * partner, reports a synced note, links the current user into a couple document, or starts saving
 * sticker child documents. owner is cast to the caller's class and the field value carries extra
 * data for the branch. The callback's own argument holds the task result wherever a branch reads
 * it.
 */
package app.listeners;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.alravio.withu.R;
import com.alravio.withu.model.Note;
import com.alravio.withu.model.User;
import com.alravio.withu.modules.emoticongifkeyboard.stickers.Sticker;
import com.alravio.withu.services.Uploader;
import com.alravio.withu.ui.activities.NotepadActivity;
import com.alravio.withu.workers.NotificationParserWorker;
import com.alravio.withu.workers.StickerFetchWorker;
import com.alravio.withu.workers.UploadWorker;

import app.emoticon.JsonUtils;
import app.emoticon.MediaFiles;
import app.notify.PartnerNotifier;
import app.store.DataStore;
import kotlin.text.StringsKt;
import app.ui.AppPrefs;
import app.ui.listeners.MultiTaskCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class SuccessHandlerListener implements OnSuccessListener {
    /**
     * value is fixed at construction and is distinct from the onSuccess parameter of the same
     * name, which shadows it inside onSuccess and holds the task result.
     */
    public final int kind; public final Object owner; public final Object value;
	public SuccessHandlerListener(Object owner, Object value, final int kind){
		this.kind = kind;
		this.owner = owner;
		this.value = value;
	}
	@Override public final void onSuccess(Object value){
		// Kind must match the owner: 0 Uploader, 1 NotepadActivity, 2 NotificationParserWorker, 3
		// StickerFetchWorker, any other UploadWorker; a mismatch throws ClassCastException.
		switch (kind){
			case 0:{
				Uploader uploader = (Uploader) owner;
				String downloadUri = (String) this.value;
		        // The stored value is the new image URL. The user row is read, updated and saved
		        // back before the partner is told, and errors from this lookup or save sit outside
		        // the try below, so they do not become upload_failed.
		        DataStore dataStore = uploader.dbHelper;
		        User u = dataStore.getUserByUid(uploader.currentUser.getUid());
		        u.setImageUrl(downloadUri);
		        dataStore = uploader.dbHelper;
		        dataStore.saveUser(u);
		        try {
		            Map<String, Object> contentMap = new HashMap<>();
		            contentMap.put("email", uploader.currentUser.getEmail());
		            contentMap.put("updateType", "profile");
		            // The partner notification is skipped when no listener is set, yet
		            // upload_completed is still broadcast.
		            if (uploader.listener != null) {
		                uploader.listener.sendPartnerNotification(JsonUtils.toJson(contentMap));
		            }
		            uploader.broadcastStatus("upload_completed", -1);
		        } catch (Exception e) {
		            uploader.broadcastStatus("upload_failed", -1);
		        }
				break;
			}
			case 1:{
				NotepadActivity activity = (NotepadActivity) owner;
				Note note = (Note) this.value;
				try {
				    // The note is only announced when a signed-in user exists whose uid passes
				    // MediaFiles.isValidString; otherwise the same failed sync message as the
				    // failure listener's kind 1 is shown.
				    if (com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser() != null && MediaFiles.isValidString(com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser().getUid())) {
				        // Successfully added the document, send notifications
				        String noteContent = activity.getString(R.string.note_added) + note.getTitle();
				        
				        Map<String, Object> notifyMap = new HashMap<>();
				        notifyMap.put("note_title", note.getTitle());
				        notifyMap.put("note_content", noteContent);
				        notifyMap.put("key", note.getKey());
				        notifyMap.put("uid", com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser().getUid());
				        PartnerNotifier partnerNotifier = new PartnerNotifier();
				        partnerNotifier.sendPartnerNotification(JsonUtils.toJson(notifyMap));
				        
				        // Show success message to user
				        String success_sync_note = activity.getString(R.string.note_sync_success);
				        activity.showMessageDialog(success_sync_note, false);
				    } else {
				        // User not logged in
				        String failed_sync_note = activity.getString(R.string.failed_sync_note);
				        activity.showMessageDialog(failed_sync_note, false);
				    }
				} catch (Exception e) {
				    // Exception caught, still finish gracefully
				    activity.finishWithResult();
				}
				break;
			}
			case 2:{
				NotificationParserWorker worker = (NotificationParserWorker) owner;
				// Here the stored value is an email compared with the current user's, while the
				// unqualified value below is the callback argument, the query result.
				String partnerEmail = (String) this.value;
		        QuerySnapshot qSnapshots = (QuerySnapshot) value;
				if (qSnapshots!=null && !qSnapshots.getDocuments().isEmpty()){
		            String k = null;
		            // Every existing document overwrites coupleId, the partner fields, myPosition
		            // and k, so with several matches the last one wins. When the stored email
		            // equals the current user's, ignoring case, the user takes position 1 and slot
		            // user_one_uid, with the partner read from the user_two fields; otherwise it
		            // is the reverse.
		            for (DocumentSnapshot snapshot : qSnapshots.getDocuments()) {
		                if (snapshot != null && snapshot.exists()) {
		                    worker.coupleId = snapshot.getId();
		                    if (StringsKt.equals(partnerEmail, worker.currentUser.getEmail(), true)) {
		                        worker.partnerEmail = snapshot.getString("user_two_email");
		                        worker.partnerUid = snapshot.getString("user_two_uid");
		                        AppPrefs.putIntPref("myPosition", 1);
		                        k = "user_one_uid";
		                    } else {
		                        worker.partnerEmail = snapshot.getString("user_one_email");
		                        worker.partnerUid = snapshot.getString("user_one_uid");
		                        AppPrefs.putIntPref("myPosition", 2);
		                        k = "user_two_uid";
		                    }
		                }
		            }
		            // Writes happen only when all four values pass MediaFiles.isValidString; the
		            // availability update and the couple write are started without waiting for or
		            // checking their results.
		            if (MediaFiles.isValidString(worker.partnerEmail) && MediaFiles.isValidString(worker.coupleId) && MediaFiles.isValidString(worker.partnerUid) && MediaFiles.isValidString(k)) {
		                // Update availability
		                CollectionReference usersCollection = worker.usersCollection;
		                FirebaseUser currentUser = worker.currentUser;
		                usersCollection.document(currentUser.getUid()).update("availability", "connected");
		                Map<String, Object> couples = new HashMap<>();
						couples.put(k, worker.currentUser.getUid());
		                couples.put("connection", true);
		                // SetOptions.merge() keeps the couple document's other fields and only
		                // writes the current user's uid into slot k and sets connection to true.
		                worker.couplesCollection.document(worker.coupleId).set(couples, SetOptions.merge());

		                // Preferences are written right away, before the Firestore writes above
		                // are known to have finished.
		                AppPrefs.putBooleanPref("connection", true);
		                AppPrefs.putStringPref("coupleRoomKey", worker.coupleId);
		                AppPrefs.putStringPref("partner_USER_ID", worker.partnerUid);
		                AppPrefs.putStringPref("partnerEmail", worker.partnerEmail);
		                AppPrefs.putStringPref("mineEmail", worker.currentUser.getEmail());
		                AppPrefs.putBooleanPref("requestSent", true);
		                AppPrefs.putBooleanPref("requestAccepted", true);

		                // If partner Uid and Email is available get user data
		                String partnerUid = worker.partnerUid;
		                String partnersEmail = worker.partnerEmail;
		                if (partnerUid != null && partnersEmail != null) {
		                    // The partner's user document is loaded next and handed to
		                    // MultiTaskCompleteListener kind 1 with this worker as owner.
		                    worker.usersCollection.document(partnerUid).get().addOnCompleteListener(new MultiTaskCompleteListener(worker, 1));
		                }
		            }
		        }
				break;
			}
			case 3:{
				StickerFetchWorker worker = (StickerFetchWorker) owner;
				Sticker sticker = (Sticker) this.value;
				QuerySnapshot qSnapshots = (QuerySnapshot) value;
				// A null or empty result leaves the worker untouched, and saveNextChild is never
				// called.
				if (qSnapshots != null && !qSnapshots.getDocuments().isEmpty()) {
		            // A copy of the documents is stored on the worker before saveNextChild, which
		            // removes from that pending list.
		            worker.pendingChildDocs = new ArrayList<>(qSnapshots.getDocuments());
		            worker.saveNextChild(sticker);
		        }
				break;
			}
			default:{
				// Same profile-image path as kind 0 but for an UploadWorker, notifying through
				// dataSender and reporting with broadcastProgress.
				UploadWorker worker = (UploadWorker) owner;
				String downloadUri = (String) this.value;
		        DataStore dataStore = worker.dbHelper;
		        User u = dataStore.getUserByUid(worker.currentUser.getUid());
		        u.setImageUrl(downloadUri);
		        dataStore = worker.dbHelper;
		        dataStore.saveUser(u);
		        try {
		            Map<String, Object> contentMap = new HashMap<>();
		            contentMap.put("email", worker.currentUser.getEmail());
		            contentMap.put("updateType", "profile");
		            if (worker.dataSender != null) {
		                worker.dataSender.sendPartnerNotification(JsonUtils.toJson(contentMap));
		            }
		            worker.broadcastProgress("upload_completed", -1);
		        } catch (Exception e) {
		            worker.broadcastProgress("upload_failed", -1);
		        }
				
				break;
			}
		}
	}
}
