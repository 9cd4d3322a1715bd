/*
 * Handles the completion of Firestore queries started by RestoreContentWorker. The type field
 * picks one of two paths, and the worker's public fields hold the state they share. On the type 0
 * path, a non-empty QuerySnapshot is stored on the worker as a count, a reset step and a document
 * list, and a RestoreDelayTask is scheduled on the worker's Timer. An empty result either moves on
 * to fetchOldestMemory for a full restore or posts a chat-complete EventIntent. On the other path,
 * the first document change is rebuilt as a Content, with the sender and a numeric type chosen by
 * which field is present, and passed to the worker's ChatMessageSync. If that Content's timestamp
 * equals the dbHelper's latest, a restore intent is posted and the Timer is cancelled. Every other
 * outcome on that path, failures included, ends in sendRestoreStatus.
 */
package app.work.callbacks;

import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.alravio.withu.model.Content;
import com.alravio.withu.model.EventIntent;
import com.alravio.withu.workers.RestoreContentWorker;

import app.delete.ChatMessageSync;
import app.emoticon.MediaFiles;
import org.greenrobot.eventbus.EventBus;
import app.store.DataStore;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Implements the raw OnCompleteListener, so the task result is untyped and is cast to
 * QuerySnapshot wherever it is read.
 */
public final class RestoreQueryListener implements OnCompleteListener {

    /**
     * Fixed at construction and only compared with 0, so every non-zero value behaves the same.
     */
    public final int type;
    /**
     * This listener writes restoreBatch, restoreStep, pendingDocuments and broadcastIntent on this
     * worker. It reads restoreTimer, batchSize, restoreType, restoreHelper and dbHelper from it.
     */
    public final RestoreContentWorker worker;

    /**
     * Arguments come in the order (worker, type), the reverse of the field declarations.
     */
    public RestoreQueryListener(RestoreContentWorker instance, int i ) {
        type=i;
        worker=instance;
    }

    /**
     * The task's result must be a QuerySnapshot. Any other result type makes the casts below throw
     * ClassCastException.
     */
    @Override
    public final void onComplete(Task task) {

        // type 0 handles the chat fetch, any other type checks a restored message
        switch (type) {

            case 0:

                // This local shadows the field but refers to the same worker object.
                RestoreContentWorker worker = this.worker;

                // A failed task skips all document handling and goes straight to the status report
                // in the else branch.
                if (task.isSuccessful()) {

                    // A null or empty snapshot falls through to the else branch, which either
                    // continues a full restore or announces that the chat fetch is complete.
                    if (task.getResult() != null && !((QuerySnapshot) task.getResult()).isEmpty()) {


                        // Records the number of documents in this batch. The empty-result branch
                        // below later reads this value, so the flag it sends reflects the last
                        // non-empty batch. For example, a batch of 25 followed by an empty query
                        // yields true.
                        worker.restoreBatch = ((QuerySnapshot) task.getResult()).size();
                        // Reset before the delayed task is scheduled, so each new batch starts
                        // counting its steps from zero.
                        worker.restoreStep = 0;

                        worker.pendingDocuments = new ArrayList<>();


                        // Replaces the list with the snapshot's documents in query order, stored
                        // on the same worker that the delayed task below receives.
                        worker.pendingDocuments = ((QuerySnapshot) task.getResult()).getDocuments();


                        // The delayed task is given the chat action string, the same one used for
                        // the completion intent in the empty-result branch.
                        Timer restoreTimer = worker.restoreTimer;
                        // The work is deferred by batchSize ms on the worker's shared Timer. If
                        // that Timer was cancelled (see the default branch), schedule throws
                        // IllegalStateException.
                        restoreTimer.schedule(new RestoreDelayTask(worker, "com.example.withu.message.chat"), worker.batchSize);


                    } else {

                        // restoreType is null-checked first because a null value would make
                        // contains throw. A null restore type therefore takes the intent path.
                        boolean hasType = worker.restoreType!=null;

                        // String.contains is a substring test, so any restoreType that includes
                        // "full_restore" counts as a full restore.
                        if(hasType&&worker.restoreType.contains("full_restore"))
                        {

                            // For a full restore, an empty chat result does not announce
                            // completion. The worker goes on to fetchOldestMemory, and no intent
                            // is posted on this path.
                            worker.fetchOldestMemory();

                        }else {

                            // A fresh Intent is created on every call and replaces
                            // worker.broadcastIntent, so no extras carry over from an earlier
                            // broadcast.
                            worker.broadcastIntent = new Intent("com.example.withu.message.chat");

                            Intent intent;

                            // restoreBatch is only assigned in the non-empty branch, so this tests
                            // whether an earlier batch returned documents. Example: a first batch
                            // of 25 sets it to 25, and the next empty query then sends true.
                            if (worker.restoreBatch > 0) {
                                intent = worker.broadcastIntent;
                                intent.putExtra("fetch_server_chat_complete", true);
                            } else {
                                intent = worker.broadcastIntent;
                                intent.putExtra("fetch_server_chat_complete", false);
                            }

                            // The intent is wrapped in an EventIntent and posted on the default
                            // EventBus, not sent as an Android broadcast.
                            EventBus.getDefault().post(new EventIntent(worker.broadcastIntent));

                        }

                    }

                } else {
                    // A failed chat query reports through the worker with the chat key and chat
                    // action, not the restore ones.
                    worker.sendRestoreStatus("fetch_server_chat_complete", "com.example.withu.message.chat");
                }

                // Without this return, control would fall through into the default branch and run
                // the restored-message check on the chat query's result.
                return;

            default:

                RestoreContentWorker scanWorker = this.worker;

                // A failed task skips to the final else branch and reports the restore status.
                if (task.isSuccessful()) {

                    // Both the snapshot and its document changes must be non-empty. A snapshot
                    // with documents but no changes is treated the same as an empty one.
                    if (task.getResult() != null && !((QuerySnapshot) task.getResult()).isEmpty() && ((QuerySnapshot) task.getResult()).getDocumentChanges() != null && !((QuerySnapshot) task.getResult()).getDocumentChanges().isEmpty()) {


                        // Stays null if the validity test fails or no field below matches. A null
                        // content skips the latest-timestamp check and ends in the status report.
                        Content content = null;
                        // The helper supplies myEmail, partnerEmail, myPosition and
                        // applyStatusAction for every branch below.
                        ChatMessageSync helper = scanWorker.restoreHelper;

                        Object result = task.getResult();

                        // Only the first document change is used; any further changes in the same
                        // snapshot are ignored.
                        DocumentSnapshot document = ((QuerySnapshot) result).getDocumentChanges().get(0).getDocument();

                        if (document != null
                                && document.exists()
                                && document.getDate("time") != null
                                && MediaFiles.isValidString(helper.myEmail)
                                && (document.getString("delete_for") == null || document.getString("delete_for") != null && !document.getString("delete_for").equalsIgnoreCase(helper.myEmail))) {


                            // Documents with an "email" field take the sender from that field.
                            // Documents without one fall to the uo_/ut_ fields, where myPosition
                            // decides the sender.
                            if (document.getString("email") != null) {


                                // The email is compared case-sensitively, unlike delete_for. An
                                // email matching neither myEmail nor partnerEmail builds nothing
                                // and leaves content null.
                                if (document.getString("email").equals(helper.myEmail)) {


                                    // Field order sets priority: c_image, c_text, c_audio,
                                    // c_video, then c_documents. The first non-null field wins,
                                    // and own messages get types 1, 0, 3, 2 and 14.
                                    if (document.getString("c_image") != null) {

                                        // The arguments are: the time in ms or -1, the sender, the
                                        // type, the field value, sContent, the document id, thumb,
                                        // delete_time or 0, redirect_key, seen_time in ms or -1,
                                        // and status.
                                        content = new Content(document.getTimestamp("time") != null ? (document.getTimestamp("time")).toDate().getTime() : -1L, helper.myEmail, 1, document.getString("c_image"), document.getString("sContent"), document.getId(), document.getString("thumb"), document.getLong("delete_time") != null ? document.getLong("delete_time") : 0L, document.getString("redirect_key"), document.getTimestamp("seen_time") != null ? document.getTimestamp("seen_time").toDate().getTime() : -1L, document.getString("status"));
                                        // Every built Content is handed to the helper in the same
                                        // way, with -1 as the second argument.
                                        helper.applyStatusAction(content, -1);


                                    } else if (document.getString("c_text") != null) {

                                        // Text carries no sContent or thumb, so both are passed as
                                        // null. The int -1 fallback widens to long.
                                        content = new Content(document.getTimestamp("time") != null ? document.getTimestamp("time").toDate().getTime() : -1, helper.myEmail, 0, document.getString("c_text"), null, document.getId(), null, document.getLong("delete_time") != null ? document.getLong("delete_time") : 0L, document.getString("redirect_key"), document.getTimestamp("seen_time") != null ? document.getTimestamp("seen_time").toDate().getTime() : -1L, document.getString("status"));
                                        helper.applyStatusAction(content, -1);


                                    } else if (document.getString("c_audio") != null) {

                                        // Audio, like text, passes null for sContent and thumb.
                                        content = new Content(document.getTimestamp("time") != null ? document.getTimestamp("time").toDate().getTime() : -1L, helper.myEmail, 3, document.getString("c_audio"), null, document.getId(), null, document.getLong("delete_time") != null ? document.getLong("delete_time") : 0L, document.getString("redirect_key"), document.getTimestamp("seen_time") != null ? document.getTimestamp("seen_time").toDate().getTime() : -1L, document.getString("status"));
                                        helper.applyStatusAction(content, -1);


                                    } else if (document.getString("c_video") != null) {

                                        // Video uses the same argument layout as an image,
                                        // including sContent and thumb.
                                        content = new Content(document.getTimestamp("time") != null ? document.getTimestamp("time").toDate().getTime() : -1, helper.myEmail, 2, document.getString("c_video"), document.getString("sContent"), document.getId(), document.getString("thumb"), document.getLong("delete_time") != null ? document.getLong("delete_time") : 0L, document.getString("redirect_key"), document.getTimestamp("seen_time") != null ? document.getTimestamp("seen_time").toDate().getTime() : -1L, document.getString("status"));
                                        helper.applyStatusAction(content, -1);


                                    } else if (document.getString("c_documents") != null) {

                                        // Documents pass sContent but a null thumb.
                                        content = new Content(document.getTimestamp("time") != null ? document.getTimestamp("time").toDate().getTime() : -1L, helper.myEmail, 14, document.getString("c_documents"), document.getString("sContent"), document.getId(), null, document.getLong("delete_time") != null ? document.getLong("delete_time") : 0L, document.getString("redirect_key"), document.getTimestamp("seen_time") != null ? document.getTimestamp("seen_time").toDate().getTime() : -1L, document.getString("status"));
                                        helper.applyStatusAction(content, -1);


                                    }

                                } else if (document.getString("email").equals(helper.partnerEmail)) {


                                    // Partner messages use the same field order as own messages,
                                    // with types 5, 4, 7, 6 and 13 in place of 1, 0, 3, 2 and 14.
                                    if (document.getString("c_image") != null) {

                                        content = new Content(document.getTimestamp("time") != null ? document.getTimestamp("time").toDate().getTime() : -1L, helper.partnerEmail, 5, document.getString("c_image"), document.getString("sContent"), document.getId(), document.getString("thumb"), document.getLong("delete_time") != null ? document.getLong("delete_time") : 0L, document.getString("redirect_key"), document.getTimestamp("seen_time") != null ? document.getTimestamp("seen_time").toDate().getTime() : -1L, document.getString("status"));
                                        helper.applyStatusAction(content, -1);


                                    } else if (document.getString("c_text") != null) {

                                        content = new Content(document.getTimestamp("time") != null ? document.getTimestamp("time").toDate().getTime() : -1, helper.partnerEmail, 4, document.getString("c_text"), null, document.getId(), null, document.getLong("delete_time") != null ? document.getLong("delete_time") : 0L, document.getString("redirect_key"), document.getTimestamp("seen_time") != null ? document.getTimestamp("seen_time").toDate().getTime() : -1L, document.getString("status"));
                                        helper.applyStatusAction(content, -1);


                                    } else if (document.getString("c_audio") != null) {

                                        content = new Content(document.getTimestamp("time") != null ? document.getTimestamp("time").toDate().getTime() : -1L, helper.partnerEmail, 7, document.getString("c_audio"), null, document.getId(), null, document.getLong("delete_time") != null ? document.getLong("delete_time") : 0L, document.getString("redirect_key"), document.getTimestamp("seen_time") != null ? document.getTimestamp("seen_time").toDate().getTime() : -1L, document.getString("status"));
                                        helper.applyStatusAction(content, -1);


                                    } else if (document.getString("c_video") != null) {

                                        content = new Content(document.getTimestamp("time") != null ? document.getTimestamp("time").toDate().getTime() : -1, helper.partnerEmail, 6, document.getString("c_video"), document.getString("sContent"), document.getId(), document.getString("thumb"), document.getLong("delete_time") != null ? document.getLong("delete_time") : 0L, document.getString("redirect_key"), document.getTimestamp("seen_time") != null ? document.getTimestamp("seen_time").toDate().getTime() : -1L, document.getString("status"));
                                        helper.applyStatusAction(content, -1);


                                    } else if (document.getString("c_documents") != null) {

                                        content = new Content(document.getTimestamp("time") != null ? document.getTimestamp("time").toDate().getTime() : -1L, helper.partnerEmail, 13, document.getString("c_documents"), document.getString("sContent"), document.getId(), null, document.getLong("delete_time") != null ? document.getLong("delete_time") : 0L, document.getString("redirect_key"), document.getTimestamp("seen_time") != null ? document.getTimestamp("seen_time").toDate().getTime() : -1L, document.getString("status"));
                                        helper.applyStatusAction(content, -1);


                                    }

                                }

                            } else if (document.getString("uo_image") != null) {

                                // For uo_ fields, the sender is myEmail only when myPosition is 1.
                                // Any other position, such as 2, makes the message the partner's.
                                String sender;

                                if (helper.myPosition == 1) {
                                    sender = helper.myEmail;
                                } else {
                                    sender = helper.partnerEmail;
                                }

                                int contentType;

                                // Repeats the same position test to choose the type, so the pair
                                // stays consistent: an own image is 1 and a partner image is 5, as
                                // in the email branch.
                                if (helper.myPosition == 1) {
                                    contentType = 1;
                                } else {
                                    contentType = 5;
                                }

                                long time;

                                // A missing timestamp becomes -1 rather than failing.
                                if (document.getTimestamp("time") != null) {
                                    time = document.getTimestamp("time").toDate().getTime();
                                } else {
                                    time = -1L;
                                }

                                // Built with the same argument layout as the c_image case, but
                                // with the sender and type resolved from myPosition.
                                content = new Content(time, sender, contentType, document.getString("uo_image"), document.getString("sContent"), document.getId(), document.getString("thumb"), document.getLong("delete_time") != null ? document.getLong("delete_time") : 0L, document.getString("redirect_key"), document.getTimestamp("seen_time") != null ? document.getTimestamp("seen_time").toDate().getTime() : -1L, document.getString("status"));
                                helper.applyStatusAction(content, -1);

                            } else if (document.getString("ut_image") != null) {


                                // ut_ fields mirror uo_ with position 2. For example, myPosition 2
                                // with ut_image gives sender myEmail and type 1, while myPosition
                                // 1 gives partnerEmail and type 5.
                                String sender;

                                if (helper.myPosition == 2) {
                                    sender = helper.myEmail;
                                } else {
                                    sender = helper.partnerEmail;
                                }

                                int contentType;

                                if (helper.myPosition == 2) {
                                    contentType = 1;
                                } else {
                                    contentType = 5;
                                }

                                // The value is read from ut_image, the field that selected this
                                // branch.
                                String value = document.getString("ut_image");
                                long time;

                                if (document.getTimestamp("time") != null) {
                                    time = (document.getTimestamp("time")).toDate().getTime();
                                } else {
                                    time = -1L;
                                }

                                content = new Content(time, sender, contentType, value, document.getString("sContent"), document.getId(), document.getString("thumb"), document.getLong("delete_time") != null ? document.getLong("delete_time").longValue() : 0L, document.getString("redirect_key"), document.getTimestamp("seen_time") != null ? (document.getTimestamp("seen_time")).toDate().getTime() : -1L, document.getString("status"));
                                helper.applyStatusAction(content, -1);

                            } else if (document.getString("uo_sticker") != null) {

                                // Stickers appear only in the uo_/ut_ fields, since the email
                                // branch has no sticker case. They map to 17 for own and 18 for
                                // partner.
                                String sender;

                                if (helper.myPosition == 1) {
                                    sender = helper.myEmail;
                                } else {
                                    sender = helper.partnerEmail;
                                }

                                int contentType;

                                if (helper.myPosition == 1) {
                                    contentType = 17;
                                } else {
                                    contentType = 18;
                                }

                                // Stickers keep sContent and thumb in the Content, like images.
                                String value = document.getString("uo_sticker");
                                long time;

                                if (document.getTimestamp("time") != null) {
                                    time = (document.getTimestamp("time")).toDate().getTime();
                                } else {
                                    time = -1L;
                                }

                                content = new Content(time, sender, contentType, value, document.getString("sContent"), document.getId(), document.getString("thumb"), document.getLong("delete_time") != null ? document.getLong("delete_time") : 0L, document.getString("redirect_key"), document.getTimestamp("seen_time") != null ? document.getTimestamp("seen_time").toDate().getTime() : -1L, document.getString("status"));
                                helper.applyStatusAction(content, -1);

                            } else if (document.getString("ut_sticker") != null) {

                                // Same sticker mapping as above, but keyed on myPosition 2.
                                String sender;

                                if (helper.myPosition == 2) {
                                    sender = helper.myEmail;
                                } else {
                                    sender = helper.partnerEmail;
                                }

                                int contentType;

                                if (helper.myPosition == 2) {
                                    contentType = 17;
                                } else {
                                    contentType = 18;
                                }

                                String value = document.getString("ut_sticker");
                                long time;

                                if (document.getTimestamp("time") != null) {
                                    time = (document.getTimestamp("time")).toDate().getTime();
                                } else {
                                    time = -1L;
                                }

                                content = new Content(time, sender, contentType, value, document.getString("sContent"), document.getId(), document.getString("thumb"), document.getLong("delete_time") != null ? document.getLong("delete_time") : 0L, document.getString("redirect_key"), document.getTimestamp("seen_time") != null ? document.getTimestamp("seen_time").toDate().getTime() : -1L, document.getString("status"));
                                helper.applyStatusAction(content, -1);

                            } else if (document.getString("uo_text") != null) {

                                // Text fields map to 0 for own and 4 for partner, matching c_text
                                // in the email branch.
                                String sender;

                                if (helper.myPosition == 1) {
                                    sender = helper.myEmail;
                                } else {
                                    sender = helper.partnerEmail;
                                }

                                int contentType;

                                if (helper.myPosition == 1) {
                                    contentType = 0;
                                } else {
                                    contentType = 4;
                                }

                                long time;

                                if (document.getTimestamp("time") != null) {
                                    time = (document.getTimestamp("time")).toDate().getTime();
                                } else {
                                    time = -1L;
                                }

                                // Text passes null for sContent and thumb.
                                content = new Content(time, sender, contentType, document.getString("uo_text"), null, document.getId(), null, document.getLong("delete_time") != null ? document.getLong("delete_time") : 0L, document.getString("redirect_key"), document.getTimestamp("seen_time") != null ? document.getTimestamp("seen_time").toDate().getTime() : -1L, document.getString("status"));
                                helper.applyStatusAction(content, -1);

                            } else if (document.getString("ut_text") != null) {

                                // Mirrors uo_text, with myPosition 2 marking the message as own.
                                String sender;

                                if (helper.myPosition == 2) {
                                    sender = helper.myEmail;
                                } else {
                                    sender = helper.partnerEmail;
                                }

                                int contentType;

                                if (helper.myPosition == 2) {
                                    contentType = 0;
                                } else {
                                    contentType = 4;
                                }

                                String value = document.getString("ut_text");
                                long time;

                                if (document.getTimestamp("time") != null) {
                                    time = (document.getTimestamp("time")).toDate().getTime();
                                } else {
                                    time = -1L;
                                }

                                content = new Content(time, sender, contentType, value, null, document.getId(), null, document.getLong("delete_time") != null ? document.getLong("delete_time") : 0L, document.getString("redirect_key"), document.getTimestamp("seen_time") != null ? document.getTimestamp("seen_time").toDate().getTime() : -1L, document.getString("status"));
                                helper.applyStatusAction(content, -1);

                            } else if (document.getString("uo_audio") != null) {

                                // Audio maps to 3 for own and 7 for partner.
                                String sender;

                                if (helper.myPosition == 1) {
                                    sender = helper.myEmail;
                                } else {
                                    sender = helper.partnerEmail;
                                }

                                int contentType;

                                if (helper.myPosition == 1) {
                                    contentType = 3;
                                } else {
                                    contentType = 7;
                                }

                                String value = document.getString("uo_audio");
                                long time;

                                if (document.getTimestamp("time") != null) {
                                    time = (document.getTimestamp("time")).toDate().getTime();
                                } else {
                                    time = -1L;
                                }

                                // Audio passes null for sContent and thumb.
                                content = new Content(time, sender, contentType, value, null, document.getId(), null, document.getLong("delete_time") != null ? document.getLong("delete_time") : 0L, document.getString("redirect_key"), document.getTimestamp("seen_time") != null ? document.getTimestamp("seen_time").toDate().getTime() : -1L, document.getString("status"));
                                helper.applyStatusAction(content, -1);

                            } else if (document.getString("ut_audio") != null) {

                                // Mirrors uo_audio, with myPosition 2 marking the message as own.
                                String sender;

                                if (helper.myPosition == 2) {
                                    sender = helper.myEmail;
                                } else {
                                    sender = helper.partnerEmail;
                                }

                                int contentType;

                                if (helper.myPosition == 2) {
                                    contentType = 3;
                                } else {
                                    contentType = 7;
                                }

                                String value = document.getString("ut_audio");
                                long time;

                                if (document.getTimestamp("time") != null) {
                                    time = (document.getTimestamp("time")).toDate().getTime();
                                } else {
                                    time = -1L;
                                }

                                content = new Content(time, sender, contentType, value, null, document.getId(), null, document.getLong("delete_time") != null ? document.getLong("delete_time") : 0L, document.getString("redirect_key"), document.getTimestamp("seen_time") != null ? document.getTimestamp("seen_time").toDate().getTime() : -1L, document.getString("status"));
                                helper.applyStatusAction(content, -1);

                            } else if (document.getString("uo_video") != null) {

                                // Video maps to 2 for own and 6 for partner.
                                String sender;

                                if (helper.myPosition == 1) {
                                    sender = helper.myEmail;
                                } else {
                                    sender = helper.partnerEmail;
                                }

                                int contentType;

                                if (helper.myPosition == 1) {
                                    contentType = 2;
                                } else {
                                    contentType = 6;
                                }

                                String value = document.getString("uo_video");
                                long time;

                                if (document.getTimestamp("time") != null) {
                                    time = (document.getTimestamp("time")).toDate().getTime();
                                } else {
                                    time = -1L;
                                }

                                // Video keeps sContent and thumb.
                                content = new Content(time, sender, contentType, value, document.getString("sContent"), document.getId(), document.getString("thumb"), document.getLong("delete_time") != null ? document.getLong("delete_time") : 0L, document.getString("redirect_key"), document.getTimestamp("seen_time") != null ? document.getTimestamp("seen_time").toDate().getTime() : -1L, document.getString("status"));
                                helper.applyStatusAction(content, -1);

                            } else if (document.getString("ut_video") != null) {

                                // Mirrors uo_video, with myPosition 2 marking the message as own.
                                String sender;

                                if (helper.myPosition == 2) {
                                    sender = helper.myEmail;
                                } else {
                                    sender = helper.partnerEmail;
                                }

                                int contentType;

                                if (helper.myPosition == 2) {
                                    contentType = 2;
                                } else {
                                    contentType = 6;
                                }

                                String value = document.getString("ut_video");

                                long time;

                                if (document.getTimestamp("time") != null) {
                                    time = (document.getTimestamp("time")).toDate().getTime();
                                } else {
                                    time = -1L;
                                }

                                content = new Content(time, sender, contentType, value, document.getString("sContent"), document.getId(), document.getString("thumb"), document.getLong("delete_time") != null ? document.getLong("delete_time") : 0L, document.getString("redirect_key"), document.getTimestamp("seen_time") != null ? document.getTimestamp("seen_time").toDate().getTime() : -1L, document.getString("status"));
                                helper.applyStatusAction(content, -1);

                            } else if (document.getString("uo_documents") != null) {

                                // Documents map to 14 for own and 13 for partner, with no thumb.
                                String sender;

                                if (helper.myPosition == 1) {
                                    sender = helper.myEmail;
                                } else {
                                    sender = helper.partnerEmail;
                                }

                                int contentType;

                                if (helper.myPosition == 1) {
                                    contentType = 14;
                                } else {
                                    contentType = 13;
                                }

                                String value = document.getString("uo_documents");
                                long time;

                                if (document.getTimestamp("time") != null) {
                                    time = (document.getTimestamp("time")).toDate().getTime();
                                } else {
                                    time = -1L;
                                }

                                content = new Content(time, sender, contentType, value, document.getString("sContent"), document.getId(), null, document.getLong("delete_time") != null ? document.getLong("delete_time") : 0L, document.getString("redirect_key"), document.getTimestamp("seen_time") != null ? document.getTimestamp("seen_time").toDate().getTime() : -1L, document.getString("status"));
                                helper.applyStatusAction(content, -1);

                            } else if (document.getString("ut_documents") != null) {

                                // Last field checked. A document with none of the listed fields
                                // leaves content null.
                                String sender;

                                if (helper.myPosition == 2) {
                                    sender = helper.myEmail;
                                } else {
                                    sender = helper.partnerEmail;
                                }

                                int contentType;

                                if (helper.myPosition == 2) {
                                    contentType = 14;
                                } else {
                                    contentType = 13;
                                }

                                String value = document.getString("ut_documents");
                                long time;

                                if (document.getTimestamp("time") != null) {
                                    time = (document.getTimestamp("time")).toDate().getTime();
                                } else {
                                    time = -1L;
                                }

                                content = new Content(time, sender, contentType, value, document.getString("sContent"), document.getId(), null, document.getLong("delete_time") != null ? document.getLong("delete_time") : 0L, document.getString("redirect_key"), document.getTimestamp("seen_time") != null ? document.getTimestamp("seen_time").toDate().getTime() : -1L, document.getString("status"));
                                helper.applyStatusAction(content, -1);

                            }

                        }

                        // the restore is done once the newest stored message has been reached
                        if (content != null) {
                            // An exact equality test. A message older or newer than the stored
                            // latest falls through to the status report, and so does a -1 time
                            // unless the stored value is also -1.
                            if (content.getTimestamp() == scanWorker.dbHelper.getLatestTimestamp()) {

                                // This intent carries only the restore action, with no extras,
                                // unlike the sendRestoreStatus path.
                                scanWorker.broadcastIntent = new Intent();
                                scanWorker.broadcastIntent.setAction("com.example.withu.restore");
                                EventBus.getDefault().post(new EventIntent(scanWorker.broadcastIntent));

                                // Cancelling the Timer discards its pending tasks and stops the
                                // scan. Any later schedule on it fails.
                                if (scanWorker.restoreTimer != null) {
                                    Timer restoreTimer = scanWorker.restoreTimer;
                                    restoreTimer.cancel();
                                }

                                // Returning here skips sendRestoreStatus, so a caught-up restore
                                // emits only the bare restore intent.
                                return;
                            }
                        }

                        // Reached when content is null or its timestamp is not the latest.
                        scanWorker.sendRestoreStatus("fetch_server_restore_complete", "com.example.withu.restore");


                    } else {
                        // A null or empty snapshot, or one with no document changes, reports the
                        // same status.
                        scanWorker.sendRestoreStatus("fetch_server_restore_complete", "com.example.withu.restore");

                    }

                } else {
                    // A failed task reports the same status as the other unfinished outcomes.
                    scanWorker.sendRestoreStatus("fetch_server_restore_complete", "com.example.withu.restore");

                }
        }
    }
}
