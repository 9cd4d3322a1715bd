/*
 * Turns Firestore chat documents into Content records, stores them through the shared DataStore
 * and announces changes to the UI over EventBus. It also fills a small preview (icon-font text
 * plus an optional image) for a stored Content. handleSnapshot decides who sent a document and
 * which content type it is, then hands the built Content to processContent. On the first pass
 * processContent only saves. On later passes it saves, updates or deletes according to synctype
 * and posts a matching EventIntent. The signed-in email, the partner email, the position and the
 * Intent are read or created once in the constructor and shared by every call.
 */
package app.delete;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.adapters.AppUtils;
import app.adapters.MediaHelpers;
import app.emoticon.MediaFiles;
import app.glide2.AppRequestBuilder;
import helpers.IdGenerator;
import app.store.DataStore;
import app.ui.AppPrefs;
import app.ui.FontUtils;

import com.bumptech.glide.load.engine.GlideException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.alravio.withu.R;
import com.alravio.withu.model.Content;
import com.alravio.withu.model.EventIntent;
import com.alravio.withu.modules.emoticongifkeyboard.widget.EmoticonTextView;

import java.util.Calendar;

/**
 * Each instance keeps its own copy of the identity values read at construction, so preference or
 * sign-in changes made afterwards are not seen until a new instance is built.
 */
public class ChatMessageSync {

    public Context context;
    public DataStore dataStore;
    /**
     * Stays null when no Firebase user is signed in. Then no document's email field can match it,
     * and the delete_for filter in handleSnapshot never hides a document, because
     * equalsIgnoreCase(null) is false.
     */
    public String myEmail;
    /**
     * Read from preferences and compared with 1 and 2 in handleSnapshot. Any other value makes
     * every position-based document count as the partner's.
     */
    public int myPosition;
    /**
     * Can be null when the preference is unset. Documents whose email field matches neither
     * identity are then dropped in handleSnapshot.
     */
    public String partnerEmail;
    /**
     * One Intent object is reused for every event this instance posts. processContent sets its
     * action again on each later-pass call before adding extras.
     */
    public Intent intent;
    /**
     * When false, processContent ignores every non-first call, so only the initial load reaches
     * the DataStore and no events are posted.
     */
    public boolean consumeMesasgesOnline = true;

    /**
     * consumeMessages overwrites the field's default of true. The DataStore singleton and the
     * current user are fetched here, so build the instance after sign-in for myEmail to be filled.
     */
    public ChatMessageSync(Context context, boolean consumeMessages) {
        this.context = context;
        this.consumeMesasgesOnline = consumeMessages;
        dataStore = DataStore.getInstance();

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        // Check if user is signed in (non-null)

        if (currentUser != null) {
            // getEmail may itself return null, for example for accounts without an email, which
            // has the same effect as no user.
            myEmail = currentUser.getEmail();
        }
        // Decides which uo_ or ut_ prefixed field in handleSnapshot belongs to this user.
        myPosition = AppPrefs.getIntPref("myPosition");
        AppPrefs.getStringPrefOrNull("partner_USER_ID");
        partnerEmail = AppPrefs.getStringPrefOrNull("partnerEmail");
        // Created once here rather than per event, so every EventIntent this instance posts wraps
        // the same Intent.
        intent = new Intent();
    }

    /**
     * Applies a sync result to the DataStore only, without posting any event. 102 saves with the
     * flag true, 103 saves with it false, and 101 deletes by the content's key. Any other synctype
     * does nothing. It follows the same mapping as processContent's later-pass branch, minus the
     * time check and the events.
     */
    public final void applyStatusAction(final Content content, int synctype) {
        if (synctype == 102) {
            dataStore.saveContent(content, true);
        } else if (synctype == 103) {
            dataStore.saveContent(content, false);
        } else if (synctype == 101) {
            dataStore.deleteContent(content.getKey());
        }
    }

    /**
     * Routes one built Content. When isFirst is true it always saves with the flag true and
     * returns the DataStore's result, whatever synctype is, even 101. Otherwise it needs
     * consumeMesasgesOnline. It then saves, updates or deletes by synctype and posts an
     * EventIntent carrying chat_type plus either the Content or its key for listeners to react to.
     */
    public final boolean processContent(final Content content, int synctype, boolean isFirst) {
        boolean result = false;
        if (isFirst) {
            // The first-pass save ignores synctype and the time window below, so an initial load
            // stores every document handed in.
            result = dataStore.saveContent(content, true);
        } else {
            // An early exit keeps later snapshots from touching the DataStore or posting events
            // while online consumption is off. The call then returns false.
            if (!consumeMesasgesOnline)
                return result;
            // Only messages stamped before two months from now are stored as new
            Calendar calendar = Calendar.getInstance();
            // For example, at 10:00 on 5 March the cutoff becomes 10:00 on 5 May. Only the 102
            // branch compares against it, and a Content whose time was missing (stored as -1)
            // always passes.
            calendar.add(Calendar.MONTH, 2);
            intent.setAction("com.example.withu.message.chat");
            // An update saves with the flag false and posts "chat_update" with the full Content
            // under "incoming_message". No time check applies here.
            if (synctype == 103) {

                dataStore.saveContent(content, false);
                intent.putExtra("chat_type", "chat_update");
                intent.putExtra("incoming_message", content);
                org.greenrobot.eventbus.EventBus.getDefault().post(new EventIntent(intent));
            } else if (synctype == 102) {
                // A create that fails the window check is neither saved nor announced. The inner
                // consumeMesasgesOnline test is always true at this point, because the method has
                // already returned when it was false.
                if (content.getTimestamp() < calendar.getTimeInMillis()) {
                    dataStore.saveContent(content, true);
                    if (consumeMesasgesOnline) {
                        intent.putExtra("chat_type", "chat_create");
                        intent.putExtra("incoming_message", content);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new EventIntent(intent));
                    }
                }
            } else if (synctype == 101) {
                // A delete needs only the document id, so the event carries the key under
                // "delete_message" instead of the Content.
                dataStore.deleteContent(content.getKey());
                intent.putExtra("chat_type", "chat_delete");
                intent.putExtra("delete_message", content.getKey());
                org.greenrobot.eventbus.EventBus.getDefault().post(new EventIntent(intent));
            }
        }
        // Only the first-pass branch assigns result, so every later-pass call returns false
        // whatever the DataStore did.
        return result;
    }

    /**
     * Shows the view and loads url into it through the app's Glide request builder, skipping the
     * memory cache. url must not be null, because endsWith is called on it before anything else.
     * An error drawable is set up through MediaHelpers for failed loads.
     */
    public final void loadPreviewImage(AppCompatImageView view, String url) {
        view.setVisibility(View.VISIBLE);
        // The suffix test is case-sensitive, so a name ending in ".GIF" goes to the still-image
        // branch. That branch loads a drawable resized to 150 by 150 pixels with no listener.
        if (url.endsWith(".gif")) {
            ((AppRequestBuilder) IdGenerator.imageLoader(view.getContext()).asGif().load(url))
                    .apply(MediaHelpers.errorOptions(R.drawable.error_icon_padding_small).skipMemoryCache(true))
                    .listener(new com.bumptech.glide.request.RequestListener() {
                @Override
                public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    if (resource instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                        com.bumptech.glide.load.resource.gif.GifDrawable gifDrawable = (com.bumptech.glide.load.resource.gif.GifDrawable) resource;

                        // The animation plays a limited number of loops rather than repeating
                        // forever. Non-GifDrawable resources are passed through untouched.
                        gifDrawable.setLoopCount(2);
                    }
                    // Returning false lets Glide go on and set the resource on the target itself.
                    // Returning true would leave the view empty.
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
                    // Also returns false, so Glide still applies the error drawable from the
                    // options above.
                    return false;
                }
            }).into(view);
        } else {
            ((AppRequestBuilder) IdGenerator.imageLoader(view.getContext()).asDrawable().load(url))
                    .apply(MediaHelpers.errorOptions(R.drawable.error_icon_padding_small).skipMemoryCache(true))
                    .override(150, 150).into(view);
        }
    }

    /**
     * Builds at most one Content from a document and passes it to processContent. A null document,
     * a missing document, one without a "time" date, or one that delete_for marks as deleted for
     * this user produces nothing. Documents with an email field are matched against myEmail, then
     * partnerEmail. Documents without one fall back to uo_ and ut_ prefixed fields, resolved
     * through myPosition.
     */
    public void handleSnapshot(DocumentSnapshot documentSnapshot, int synctype, boolean isFirst) {
        Content contentItem = new Content();
        // exists() is false for snapshots of deleted or absent documents, so such snapshots are
        // dropped here instead of causing a delete.
        if (documentSnapshot != null && documentSnapshot.exists()) {

            if (documentSnapshot.getDate("time") != null) {
                // The match ignores case. A document marked for another email still passes and is
                // shown to this user.
                if (documentSnapshot.getString("delete_for") == null || (documentSnapshot.getString("delete_for") != null && !documentSnapshot.getString("delete_for").equalsIgnoreCase(myEmail))) {
                    // The email field decides the sender directly. When it is present the prefixed
                    // uo_/ut_ fields below are never looked at, even if the email matches nobody.
                    if (documentSnapshot.getString("email") != null) {
                        // Sent by the signed-in user. The content field is chosen by the first
                        // present one in the order image, text, audio, video, documents, so a
                        // document with both c_image and c_text becomes type 1, not 0.
                        if (documentSnapshot.getString("email").equals(myEmail)) {

                            if (documentSnapshot.getString("c_image") != null) {
                                // Argument order: time in millis or -1, sender email, type, main
                                // value, sContent, document id, thumb, delete_time or 0,
                                // redirect_key, seen_time in millis or -1, status.
                                contentItem = new Content(documentSnapshot.getTimestamp("time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "time") : -1, (myEmail), 1, documentSnapshot.getString("c_image"), documentSnapshot.getString("sContent"), documentSnapshot.getId(), documentSnapshot.getString("thumb"), documentSnapshot.getLong("delete_time") != null ? documentSnapshot.getLong("delete_time") : 0, documentSnapshot.getString("redirect_key"),
                                        documentSnapshot.getTimestamp("seen_time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "seen_time") : -1, documentSnapshot.getString("status"));

                                processContent(contentItem, synctype, isFirst);
                            } else if (documentSnapshot.getString("c_text") != null) {
                                // Text and audio entries carry null in the sContent and thumb
                                // positions. Image and video carry both. Documents carry sContent
                                // but no thumb.
                                contentItem = new Content(documentSnapshot.getTimestamp("time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "time") : -1, (myEmail), 0, documentSnapshot.getString("c_text"), null, documentSnapshot.getId(), null, documentSnapshot.getLong("delete_time") != null ? documentSnapshot.getLong("delete_time") : 0, documentSnapshot.getString("redirect_key"),
                                        documentSnapshot.getTimestamp("seen_time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "seen_time") : -1, documentSnapshot.getString("status"));

                                processContent(contentItem, synctype, isFirst);
                            } else if (documentSnapshot.getString("c_audio") != null) {
                                contentItem = new Content(documentSnapshot.getTimestamp("time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "time") : -1, (myEmail), 3, documentSnapshot.getString("c_audio"), null, documentSnapshot.getId(), null, documentSnapshot.getLong("delete_time") != null ? documentSnapshot.getLong("delete_time") : 0, documentSnapshot.getString("redirect_key"),
                                        documentSnapshot.getTimestamp("seen_time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "seen_time") : -1, documentSnapshot.getString("status"));

                                processContent(contentItem, synctype, isFirst);
                            } else if (documentSnapshot.getString("c_video") != null) {

                                contentItem = new Content(documentSnapshot.getTimestamp("time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "time") : -1, (myEmail), 2, documentSnapshot.getString("c_video"), documentSnapshot.getString("sContent"), documentSnapshot.getId(), documentSnapshot.getString("thumb"), documentSnapshot.getLong("delete_time") != null ? documentSnapshot.getLong("delete_time") : 0, documentSnapshot.getString("redirect_key"),
                                        documentSnapshot.getTimestamp("seen_time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "seen_time") : -1, documentSnapshot.getString("status"));

                                processContent(contentItem, synctype, isFirst);
                            } else if (documentSnapshot.getString("c_documents") != null) {
                                // Documents sent by this user get type 14. The partner branch uses
                                // 13 for the same field.
                                contentItem = new Content(documentSnapshot.getTimestamp("time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "time") : -1, (myEmail), 14, documentSnapshot.getString("c_documents"), documentSnapshot.getString("sContent"), documentSnapshot.getId(), null, documentSnapshot.getLong("delete_time") != null ? documentSnapshot.getLong("delete_time") : 0, documentSnapshot.getString("redirect_key"),
                                        documentSnapshot.getTimestamp("seen_time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "seen_time") : -1, documentSnapshot.getString("status"));

                                processContent(contentItem, synctype, isFirst);
                            }
                        } else if (documentSnapshot.getString("email").equals(partnerEmail)) {
                            if (documentSnapshot.getString("c_image") != null) {
                                // The sender stored is the local partnerEmail field, which equals
                                // the document's email at this point.
                                contentItem = new Content(documentSnapshot.getTimestamp("time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "time") : -1, partnerEmail, 5, documentSnapshot.getString("c_image"), documentSnapshot.getString("sContent"), documentSnapshot.getId(), documentSnapshot.getString("thumb"), documentSnapshot.getLong("delete_time") != null ? documentSnapshot.getLong("delete_time") : 0, documentSnapshot.getString("redirect_key"),
                                        documentSnapshot.getTimestamp("seen_time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "seen_time") : -1, documentSnapshot.getString("status"));

                                processContent(contentItem, synctype, isFirst);
                            } else if (documentSnapshot.getString("c_text") != null) {
                                contentItem = new Content(documentSnapshot.getTimestamp("time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "time") : -1, partnerEmail, 4, documentSnapshot.getString("c_text"), null, documentSnapshot.getId(), null, documentSnapshot.getLong("delete_time") != null ? documentSnapshot.getLong("delete_time") : 0, documentSnapshot.getString("redirect_key"),
                                        documentSnapshot.getTimestamp("seen_time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "seen_time") : -1, documentSnapshot.getString("status"));
                                processContent(contentItem, synctype, isFirst);
                            } else if (documentSnapshot.getString("c_audio") != null) {
                                contentItem = new Content(documentSnapshot.getTimestamp("time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "time") : -1, partnerEmail, 7, documentSnapshot.getString("c_audio"), null, documentSnapshot.getId(), null, documentSnapshot.getLong("delete_time") != null ? documentSnapshot.getLong("delete_time") : 0, documentSnapshot.getString("redirect_key"),
                                        documentSnapshot.getTimestamp("seen_time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "seen_time") : -1, documentSnapshot.getString("status"));
                                processContent(contentItem, synctype, isFirst);
                            } else if (documentSnapshot.getString("c_video") != null) {

                                contentItem = new Content(documentSnapshot.getTimestamp("time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "time") : -1, partnerEmail, 6, documentSnapshot.getString("c_video"), documentSnapshot.getString("sContent"), documentSnapshot.getId(), documentSnapshot.getString("thumb"), documentSnapshot.getLong("delete_time") != null ? documentSnapshot.getLong("delete_time") : 0, documentSnapshot.getString("redirect_key"),
                                        documentSnapshot.getTimestamp("seen_time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "seen_time") : -1, documentSnapshot.getString("status"));
                                processContent(contentItem, synctype, isFirst);
                            } else if (documentSnapshot.getString("c_documents") != null) {
                                contentItem = new Content(documentSnapshot.getTimestamp("time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "time") : -1, partnerEmail, 13, documentSnapshot.getString("c_documents"), documentSnapshot.getString("sContent"), documentSnapshot.getId(), null, documentSnapshot.getLong("delete_time") != null ? documentSnapshot.getLong("delete_time") : 0, documentSnapshot.getString("redirect_key"),
                                        documentSnapshot.getTimestamp("seen_time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "seen_time") : -1, documentSnapshot.getString("status"));
                                processContent(contentItem, synctype, isFirst);
                            }
                        }
                    }

                    // Without an email field the sender follows from the stored position
                    else if (documentSnapshot.getString("uo_image") != null) {
                        // uo_ fields belong to whoever holds position 1 and ut_ fields to position
                        // 2. For example, with myPosition 1 a uo_image becomes this user's type 1,
                        // and with myPosition 2 the same field becomes the partner's type 5. The
                        // chain is tested in the order image, sticker, text, audio, video,
                        // documents, each uo_ before ut_.
                        contentItem = new Content(documentSnapshot.getTimestamp("time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "time") : -1, (myPosition == 1) ? myEmail : partnerEmail, (myPosition == 1) ? 1 : 5, documentSnapshot.getString("uo_image"),
                                documentSnapshot.getString("sContent"), documentSnapshot.getId(), documentSnapshot.getString("thumb"), documentSnapshot.getLong("delete_time") != null ? documentSnapshot.getLong("delete_time") : 0, documentSnapshot.getString("redirect_key"),
                                documentSnapshot.getTimestamp("seen_time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "seen_time") : -1, documentSnapshot.getString("status"));

                        processContent(contentItem, synctype, isFirst);
                    } else if (documentSnapshot.getString("ut_image") != null) {
                        // The mirror of the uo_ case. Position 2 owns ut_ fields, so with
                        // myPosition 2 a ut_image is this user's type 1.
                        contentItem = new Content(documentSnapshot.getTimestamp("time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "time") : -1, (myPosition == 2) ? myEmail : partnerEmail, (myPosition == 2) ? 1 : 5, documentSnapshot.getString("ut_image"),
                                documentSnapshot.getString("sContent"), documentSnapshot.getId(), documentSnapshot.getString("thumb"), documentSnapshot.getLong("delete_time") != null ? documentSnapshot.getLong("delete_time") : 0, documentSnapshot.getString("redirect_key"),
                                documentSnapshot.getTimestamp("seen_time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "seen_time") : -1, documentSnapshot.getString("status"));

                        processContent(contentItem, synctype, isFirst);
                    } else if (documentSnapshot.getString("uo_sticker") != null) {
                        // Stickers exist only in this position-based form. They use 17 for this
                        // user and 18 for the partner and keep sContent and thumb like images.
                        contentItem = new Content(documentSnapshot.getTimestamp("time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "time") : -1, (myPosition == 1) ? myEmail : partnerEmail, (myPosition == 1) ? 17 : 18, documentSnapshot.getString("uo_sticker"),
                                documentSnapshot.getString("sContent"), documentSnapshot.getId(), documentSnapshot.getString("thumb"), documentSnapshot.getLong("delete_time") != null ? documentSnapshot.getLong("delete_time") : 0, documentSnapshot.getString("redirect_key"),
                                documentSnapshot.getTimestamp("seen_time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "seen_time") : -1, documentSnapshot.getString("status"));

                        processContent(contentItem, synctype, isFirst);
                    } else if (documentSnapshot.getString("ut_sticker") != null) {
                        contentItem = new Content(documentSnapshot.getTimestamp("time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "time") : -1, (myPosition == 2) ? myEmail : partnerEmail, (myPosition == 2) ? 17 : 18, documentSnapshot.getString("ut_sticker"),
                                documentSnapshot.getString("sContent"), documentSnapshot.getId(), documentSnapshot.getString("thumb"), documentSnapshot.getLong("delete_time") != null ? documentSnapshot.getLong("delete_time") : 0, documentSnapshot.getString("redirect_key"),
                                documentSnapshot.getTimestamp("seen_time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "seen_time") : -1, documentSnapshot.getString("status"));

                        processContent(contentItem, synctype, isFirst);
                    } else if (documentSnapshot.getString("uo_text") != null) {
                        contentItem = new Content(documentSnapshot.getTimestamp("time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "time") : -1, (myPosition == 1) ? myEmail : partnerEmail, (myPosition == 1) ? 0 : 4, documentSnapshot.getString("uo_text"),
                                null, documentSnapshot.getId(), null, documentSnapshot.getLong("delete_time") != null ? documentSnapshot.getLong("delete_time") : 0, documentSnapshot.getString("redirect_key"), documentSnapshot.getTimestamp("seen_time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "seen_time") : -1, documentSnapshot.getString("status"));

                        processContent(contentItem, synctype, isFirst);
                    } else if (documentSnapshot.getString("ut_text") != null) {
                        contentItem = new Content(documentSnapshot.getTimestamp("time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "time") : -1, (myPosition == 2) ? myEmail : partnerEmail, (myPosition == 2) ? 0 : 4, documentSnapshot.getString("ut_text"),
                                null, documentSnapshot.getId(), null, documentSnapshot.getLong("delete_time") != null ? documentSnapshot.getLong("delete_time") : 0, documentSnapshot.getString("redirect_key"),
                                documentSnapshot.getTimestamp("seen_time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "seen_time") : -1, documentSnapshot.getString("status"));
                        processContent(contentItem, synctype, isFirst);
                    } else if (documentSnapshot.getString("uo_audio") != null) {
                        contentItem = new Content(documentSnapshot.getTimestamp("time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "time") : -1, (myPosition == 1) ? myEmail : partnerEmail, (myPosition == 1) ? 3 : 7, documentSnapshot.getString("uo_audio"),
                                null, documentSnapshot.getId(), null, documentSnapshot.getLong("delete_time") != null ? documentSnapshot.getLong("delete_time") : 0, documentSnapshot.getString("redirect_key"),
                                documentSnapshot.getTimestamp("seen_time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "seen_time") : -1, documentSnapshot.getString("status"));
                        processContent(contentItem, synctype, isFirst);
                    } else if (documentSnapshot.getString("ut_audio") != null) {
                        contentItem = new Content(documentSnapshot.getTimestamp("time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "time") : -1, (myPosition == 2) ? myEmail : partnerEmail, (myPosition == 2) ? 3 : 7, documentSnapshot.getString("ut_audio"),
                                null, documentSnapshot.getId(), null, documentSnapshot.getLong("delete_time") != null ? documentSnapshot.getLong("delete_time") : 0, documentSnapshot.getString("redirect_key"),
                                documentSnapshot.getTimestamp("seen_time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "seen_time") : -1, documentSnapshot.getString("status"));
                        processContent(contentItem, synctype, isFirst);
                    } else if (documentSnapshot.getString("uo_video") != null) {
                        contentItem = new Content(documentSnapshot.getTimestamp("time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "time") : -1, (myPosition == 1) ? myEmail : partnerEmail, (myPosition == 1) ? 2 : 6, documentSnapshot.getString("uo_video"),
                                documentSnapshot.getString("sContent"), documentSnapshot.getId(), documentSnapshot.getString("thumb"), documentSnapshot.getLong("delete_time") != null ? documentSnapshot.getLong("delete_time") : 0, documentSnapshot.getString("redirect_key"),
                                documentSnapshot.getTimestamp("seen_time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "seen_time") : -1, documentSnapshot.getString("status"));

                        processContent(contentItem, synctype, isFirst);
                    } else if (documentSnapshot.getString("ut_video") != null) {
                        contentItem = new Content(documentSnapshot.getTimestamp("time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "time") : -1, (myPosition == 2) ? myEmail : partnerEmail, (myPosition == 2) ? 2 : 6, documentSnapshot.getString("ut_video"),
                                documentSnapshot.getString("sContent"), documentSnapshot.getId(), documentSnapshot.getString("thumb"), documentSnapshot.getLong("delete_time") != null ? documentSnapshot.getLong("delete_time") : 0, documentSnapshot.getString("redirect_key"),
                                documentSnapshot.getTimestamp("seen_time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "seen_time") : -1, documentSnapshot.getString("status"));
                        processContent(contentItem, synctype, isFirst);
                    } else if (documentSnapshot.getString("uo_documents") != null) {
                        // Same 14 for own and 13 for partner split as the email branch, with a
                        // null thumb.
                        contentItem = new Content(documentSnapshot.getTimestamp("time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "time") : -1, (myPosition == 1) ? myEmail : partnerEmail, (myPosition == 1) ? 14 : 13, documentSnapshot.getString("uo_documents"),
                                documentSnapshot.getString("sContent"), documentSnapshot.getId(), null, documentSnapshot.getLong("delete_time") != null ? documentSnapshot.getLong("delete_time") : 0, documentSnapshot.getString("redirect_key"),
                                documentSnapshot.getTimestamp("seen_time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "seen_time") : -1, documentSnapshot.getString("status"));
                        processContent(contentItem, synctype, isFirst);
                    } else if (documentSnapshot.getString("ut_documents") != null) {
                        contentItem = new Content(documentSnapshot.getTimestamp("time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "time") : -1, (myPosition == 2) ? myEmail : partnerEmail, (myPosition == 2) ? 14 : 13, documentSnapshot.getString("ut_documents"),
                                documentSnapshot.getString("sContent"), documentSnapshot.getId(), null, documentSnapshot.getLong("delete_time") != null ? documentSnapshot.getLong("delete_time") : 0, documentSnapshot.getString("redirect_key"),
                                documentSnapshot.getTimestamp("seen_time") != null ? AppUtils.getTimestampMillis(documentSnapshot, "seen_time") : -1, documentSnapshot.getString("status"));
                        processContent(contentItem, synctype, isFirst);
                    }
                }
            }
        }
    }

    /**
     * Fills a one-line preview for a stored Content. Text types show the text with the image
     * hidden. Image, video and sticker types load a picture, while audio and document types hide
     * it. Every non-text type shows its sub-content when usable, or else an icon glyph plus a
     * label. Types outside the listed pairs leave the text and image as they were, apart from the
     * font and colour set first.
     */
    public void bindContentPreview(EmoticonTextView tvPreviewContent, AppCompatImageView ivPreview, Content contentItem) {
        // The icon font is needed because the fallback labels start with glyph strings such as
        // image_icon or microphone, which render as icons only in this typeface.
        tvPreviewContent.setTypeface(FontUtils.loadTypeface(context, "fonts/fontawesome-webfont.ttf"));
        // Color.parseColor throws IllegalArgumentException when the stored bubble colour string is
        // not a recognised colour.
        tvPreviewContent.setTextColor(Color.parseColor(AppPrefs.getBubbleTextColour()));
        // Cases come in own/partner pairs that match the types handleSnapshot assigns, for example
        // 0 and 4 for text, 1 and 5 for image.
        switch (contentItem.getCType()) {
            case 0:
            case 4:
                ivPreview.setVisibility(View.GONE);
                tvPreviewContent.setText(contentItem.getContent());
                break;
            case 1:
            case 5:
                loadPreviewImage(ivPreview, contentItem.getContent());
                // The sub-content is shown only when MediaFiles.isValidString accepts it and it is
                // not the fixed marker string, compared ignoring case. Otherwise the text becomes
                // icon, a space, then the label.
                tvPreviewContent.setText((MediaFiles.isValidString(contentItem.getSub_content()) && !contentItem.getSub_content().equalsIgnoreCase("GIF_#0?89~3_1~23^0?4#")) ? contentItem.getSub_content() : context.getString(R.string.image_icon) + " " + context.getString(R.string.image));

                break;
            case 2:
            case 6:

                // Videos preview their thumbnail rather than the content value, which holds the
                // video itself.
                loadPreviewImage(ivPreview, contentItem.getThumbnail());
                tvPreviewContent.setText((MediaFiles.isValidString(contentItem.getSub_content()) && !contentItem.getSub_content().equalsIgnoreCase("GIF_#0?89~3_1~23^0?4#")) ? contentItem.getSub_content() : context.getString(R.string.video_icon) + " " + context.getString(R.string.video));

                break;
            case 3:
            case 7:
                // Audio and documents have no picture, so the image view is hidden and the same
                // marker-or-label rule decides the text.
                ivPreview.setVisibility(View.GONE);
                tvPreviewContent.setText((MediaFiles.isValidString(contentItem.getSub_content()) && !contentItem.getSub_content().equalsIgnoreCase("GIF_#0?89~3_1~23^0?4#")) ? contentItem.getSub_content() : context.getString(R.string.microphone) + " " + context.getString(R.string.audio));
                break;
            case 13:
            case 14:
                ivPreview.setVisibility(View.GONE);
                tvPreviewContent.setText((MediaFiles.isValidString(contentItem.getSub_content()) && !contentItem.getSub_content().equalsIgnoreCase("GIF_#0?89~3_1~23^0?4#")) ? contentItem.getSub_content() : context.getString(R.string.file_icon) + " " + context.getString(R.string.document));
                break;
            // Stickers load their content value as the picture, like images, and fall back to the
            // heart glyph with the sticker label.
            case 17:
            case 18:
                loadPreviewImage(ivPreview, contentItem.getContent());
                tvPreviewContent.setText( (MediaFiles.isValidString(contentItem.getSub_content()) && !contentItem.getSub_content().equalsIgnoreCase("GIF_#0?89~3_1~23^0?4#")) ? contentItem.getSub_content() : context.getString(R.string.border_heart)+" "+context.getString(R.string.label_sticker));
                break;

        }
    }

}
