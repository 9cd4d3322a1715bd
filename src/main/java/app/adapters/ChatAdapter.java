package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.alravio.withu.R;
import com.alravio.withu.application.WITHU;
import com.alravio.withu.helper.CircularProgressBar;
import com.alravio.withu.model.Content;
import com.alravio.withu.model.Download;
import com.alravio.withu.modules.customviews.CustomTextView;
import com.alravio.withu.modules.emoticongifkeyboard.widget.EmoticonTextView;
import com.alravio.withu.modules.glide.GlideImageLoader;
import com.alravio.withu.services.Downloader;
import com.alravio.withu.services.Uploader;
import com.alravio.withu.ui.activities.SlideMediaActivity;

import app.callbacks.ContentSelectionListener;
import app.callbacks.DeleteCallback;
import app.delete.ChatMessageSync;
import app.delete.ContentDeleter;
import app.emoticon.DefaultEmoticonProvider;
import app.emoticon.MediaFiles;
import helpers.IdGenerator;
import app.store.DataStore;
import app.ui.AppPrefs;
import app.ui.DimensionUtils;
import app.ui.FontUtils;
import dates.DateUtils2;
import app.layout.ViewInflater;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * onBindViewHolder casts each holder by the row's cType, so a row must be bound to the holder
 * onCreateViewHolder built for that same code. getItemViewType returns the cType unchanged for
 * every known code, which keeps the cast and the inflated layout paired.
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes, which must equal the cType values stored on Content because getItemViewType
     * passes them through as they are. RIGHT rows get a status icon and the "_BUBBLE_MY_BG_COLOUR"
     * text-bubble colour; LEFT rows get no status and the "_BUBBLE_YOUR_BG_COLOUR" colour.
     */
    private static final int RIGHT_TEXT = 0;
    private static final int RIGHT_PHOTO = 1;
    private static final int RIGHT_VIDEO = 2;
    private static final int RIGHT_AUDIO = 3;
    private static final int LEFT_TEXT = 4;
    private static final int LEFT_PHOTO = 5;
    private static final int LEFT_VIDEO = 6;
    private static final int LEFT_AUDIO = 7;
    private static final int LEFT_FILE = 13;
    private static final int RIGHT_FILE = 14;
    private static final int RIGHT_STICKER = 17;
    private static final int LEFT_STICKER = 18;
    /**
     * Date rows carry only a timestamp shown as a separator label. They get no selection
     * highlight, no status and no quoted-message preview.
     */
    private static final int DATE_ = 12;

    public Context context;
    /**
     * Checked with isDestroyed and isFinishing before any binding and before SlideMediaActivity is
     * started. It is also the Context for some colour lookups and the source of the scene
     * transition in openMediaViewer.
     */
    public AppCompatActivity activity;
    /**
     * DataStore singleton. bindRedirectPreview reads it to resolve quoted-message keys, and
     * saveDownload writes download records to it.
     */
    public DataStore database;
    /**
     * Receives document opens (onFileSelected) and quoted-message taps (onRedirectSelected,
     * onLongClickSelected). The document tap handlers check it for null. bindRedirectPreview calls
     * it directly, so it must be set for any row that quotes a message.
     */
    public ContentSelectionListener listener;

    /**
     * Read from preferences once, in the constructor. Every Storage metadata success callback does
     * nothing while this is null, so without a partner id remote media stay in their loading look
     * and never reach the download or size state.
     */
    public String partnerUserId;

    /**
     * Rows in display order. The constructor keeps the caller's list object rather than a copy, so
     * the caller and removeContent edit the same list, and removeContent tells RecyclerView about
     * each removal.
     */
    public List<Content> contents = new ArrayList<>();
    /**
     * A non-empty list means selection mode. While it has items, media and document taps do
     * nothing, togglePlayback ignores taps, and quoted-message taps are forwarded as long presses.
     * Membership here or Content.isSelected() gives a row the selected_chat background.
     */
    public List<Content> selectedContents = new ArrayList<>();

    /**
     * A single player shared by every audio row, so only one clip plays at a time.
     * onDetachedFromRecyclerView releases and nulls it, and togglePlayback creates a new one when
     * it finds null.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Runs the PlaybackProgressUpdater. Resume and fresh start each create a new Handler; pause,
     * stopPlayback and detach remove its pending posts.
     */
    public Handler playbackHandler;
    /**
     * Binding position of the row whose audio is loaded, or -1 when none is. togglePlayback
     * compares the tapped position with it to choose between pause/resume and loading a new clip.
     */
    public int playingPosition = -1;
    /**
     * seekBar, timeText and playButton are the playing row's own views. togglePlayback stores them
     * together after a successful start so stopPlayback can reset that row when another one
     * starts. They are null when nothing is loaded.
     */
    public AppCompatSeekBar seekBar;
    public CustomTextView timeText;
    public FloatingActionButton playButton;

    /**
     * Fills the preview text and thumbnail of a quoted message inside bindRedirectPreview.
     */
    public ChatMessageSync linkPreviewHelper;

    /**
     * Both lists are stored by reference and the MediaPlayer is created up front. The partner id
     * and the DataStore instance are fetched once here, so a partner id saved later is seen only
     * by a new adapter.
     */
    public ChatAdapter(List<Content> selectedContents, List<Content> contents, Context context, ContentSelectionListener listener, AppCompatActivity activity) {
        this.selectedContents = selectedContents;
        this.contents = contents;
        this.context = context;
        this.listener = listener;
        this.activity = activity;

        mediaPlayer = new MediaPlayer();
        this.partnerUserId = AppPrefs.getStringPrefOrNull("partner_USER_ID");
        linkPreviewHelper = new ChatMessageSync(context, false);
        database = DataStore.getInstance();
        AppPrefs.getStringPrefOrNull("coupleRoomKey");
        FirebaseFirestore.getInstance().collection("couples");

    }

    /**
     * Formats a millisecond count as zero-padded minutes and leftover seconds. For 125,000 ms,
     * toMinutes gives 2 and toSeconds gives 125, so the seconds are 125 - 120 = 5 and the label
     * reads "02:05". Minutes are not wrapped at the hour, so 3,725,000 ms shows "62:05".
     */
    public static void setPlaybackTime(ChatAdapter adapter, int millis, CustomTextView view) {
        try {
            long duration = millis;
            view.setText(String.format(Locale.getDefault(), "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(duration),
                    TimeUnit.MILLISECONDS.toSeconds(duration)
                            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))));
        } catch (Exception e) {
            // A failure while formatting or setting the text is only printed; the label keeps its
            // previous value.
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        // The row's timestamp serves as its id, and a null list answers 0. Two rows sharing a
        // timestamp get the same id.
        return contents == null ? 0 : contents.get(position).getTimestamp();
    }

    @Override
    public int getItemViewType(int position) {
        // Each known cType maps to itself. Any other value falls to super.getItemViewType, which
        // RecyclerView answers with 0, the RIGHT_TEXT code. Such a row gets a RightTextViewHolder,
        // but onBindViewHolder switches on cType, finds no matching case and sets none of the
        // holder's views.
        switch (contents.get(position).getCType()) {
            case RIGHT_TEXT:
                return RIGHT_TEXT;

            case RIGHT_PHOTO:
                return RIGHT_PHOTO;

            case RIGHT_VIDEO:
                return RIGHT_VIDEO;

            case RIGHT_AUDIO:
                return RIGHT_AUDIO;
            case RIGHT_STICKER:
                return RIGHT_STICKER;

            case LEFT_STICKER:
                return LEFT_STICKER;

            case LEFT_TEXT:
                return LEFT_TEXT;

            case LEFT_PHOTO:
                return LEFT_PHOTO;

            case LEFT_VIDEO:
                return LEFT_VIDEO;

            case LEFT_AUDIO:
                return LEFT_AUDIO;

            case LEFT_FILE:
                return LEFT_FILE;

            case RIGHT_FILE:
                return RIGHT_FILE;

            case DATE_:
                return DATE_;

            default:
                return super.getItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int position) {
        // The int named position here carries the view type returned by getItemViewType, not an
        // adapter position. Each case inflates its own layout into the matching holder class.
        // RIGHT_TEXT has no case of its own and is built by the default branch, as is any unlisted
        // value.
        switch (position) {
            case LEFT_AUDIO:
                return new LeftAudioViewHolder(ViewInflater.inflate(viewGroup, R.layout.left_audio, viewGroup, false));
            case LEFT_PHOTO:
                return new LeftPhotoViewHolder(ViewInflater.inflate(viewGroup, R.layout.left_photo, viewGroup, false));
            case LEFT_VIDEO:
                return new LeftVideoViewHolder(ViewInflater.inflate(viewGroup, R.layout.left_video, viewGroup, false));

            case LEFT_FILE:
                return new LeftDocumentViewHolder(ViewInflater.inflate(viewGroup, R.layout.left_document, viewGroup, false));
            case RIGHT_FILE:
                return new RightDocumentViewHolder(ViewInflater.inflate(viewGroup, R.layout.right_document, viewGroup, false));
            case RIGHT_PHOTO:
                return new RightPhotoViewHolder(ViewInflater.inflate(viewGroup, R.layout.right_photo, viewGroup, false));
            case RIGHT_VIDEO:
                return new RightVideoViewHolder((ViewInflater.inflate(viewGroup, R.layout.right_video, viewGroup, false)));
            case RIGHT_AUDIO:
                return new RightAudioViewHolder(ViewInflater.inflate(viewGroup, R.layout.right_audio, viewGroup, false));
            case LEFT_TEXT:
                return new LeftTextViewHolder(ViewInflater.inflate(viewGroup, R.layout.left_text, viewGroup, false));
            case RIGHT_STICKER:
                return new RightStickerViewHolder(ViewInflater.inflate(viewGroup, R.layout.right_sticker, viewGroup, false));
            case LEFT_STICKER:
                return new LeftStickerViewHolder(ViewInflater.inflate(viewGroup, R.layout.left_sticker, viewGroup, false));
            case DATE_:
                return new DateViewHolder(ViewInflater.inflate(viewGroup, R.layout.chat_date_item, viewGroup, false));
            default:
                return new RightTextViewHolder(ViewInflater.inflate(viewGroup, R.layout.right_text, viewGroup, false));

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, matching the null check in getItemId.
        return contents == null ? 0 : contents.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The icon font is loaded on every bind. It is applied to status and microphone labels so
        // that their glyph strings render as icons.
        Typeface font = FontUtils.loadTypeface(context, "fonts/fontawesome-webfont.ttf");

        // The Content read here is captured by most click and async handlers below, so they act on
        // this object even if the list changes. The retry and right-photo taps instead re-read the
        // row through getLayoutPosition when tapped.
        final Content content = contents.get(position);
        // Nothing is bound for a null row or while the activity is being destroyed or finishing;
        // the holder keeps the views from its previous bind.
        if (content != null && activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            // Self-destructing messages are removed once their time after being seen is up
            if (content.getDestroySeconds() > 0 && content.getSeenTime() > 1000) {
                // destroyAt is the seen time plus the lifetime in milliseconds. With seenTime
                // 1,000,000 and 30 seconds, destroyAt is 1,030,000. At 1,040,000 the row is
                // removed at once. At 1,010,000, sMin is 10,000 elapsed ms and sMax is 30,000 -
                // 10,000 = 20,000 ms, the delay before the scheduled removal. Rows with a seen
                // time of 1000 or less skip this block.
                long destroyAt = content.getSeenTime() + (content.getDestroySeconds() * 1000);
                Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                long currentTime = cal.getTimeInMillis();
                if (currentTime > destroyAt) {
                    removeContent(content.getKey());
                } else {
                    long sMin = Math.abs(currentTime - content.getSeenTime());
                    long sMax = Math.abs((content.getDestroySeconds() * 1000) - sMin);
                    // The no-argument Handler posts to the binding thread's looper. Each bind of a
                    // pending row posts another removal; any that runs after the row is gone finds
                    // no matching key in removeContent and does nothing.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            removeContent(content.getKey());
                        }
                    }, sMax);
                }
            }
            // The switch uses cType, the same value getItemViewType returned for this position, so
            // each holder cast below matches the class onCreateViewHolder created.
            switch (content.getCType()) {
                case RIGHT_TEXT:
                    final RightTextViewHolder rightTextViewHolder = (RightTextViewHolder) viewHolder;
                    // The bubble's background drawable must be a GradientDrawable for this cast.
                    // Its colour and both text colours come from preference strings, which
                    // Color.parseColor accepts only in forms such as "#RRGGBB" and otherwise
                    // rejects with IllegalArgumentException.
                    GradientDrawable drawable = (GradientDrawable) rightTextViewHolder.background.getBackground();
                    drawable.setColor(Color.parseColor(AppPrefs.getStringPref("_BUBBLE_MY_BG_COLOUR")));
                    rightTextViewHolder.messageText.setTextColor(Color.parseColor(AppPrefs.getBubbleTextColour()));
                    rightTextViewHolder.timeText.setTextColor(Color.parseColor(AppPrefs.getBubbleTextColour()));

                    // Emoticon size follows the message length. One character gives 100, three to
                    // five characters give 90, and every other length, two included, gives 80.
                    if (content.getContent().length() == 1) {
                        rightTextViewHolder.messageText.setEmoticonSize(100);

                    } else if (content.getContent().length() > 2 && content.getContent().length() < 6) {
                        rightTextViewHolder.messageText.setEmoticonSize(90);
                    } else {
                        rightTextViewHolder.messageText.setEmoticonSize(80);
                    }
                    // The provider is set before setText, so it is in place when the text is
                    // applied.
                    rightTextViewHolder.messageText.setEmoticonProvider(new DefaultEmoticonProvider());
                    rightTextViewHolder.statusText.setTypeface(font);
                    // Draws the delivery state with the icon font set on the line before. An
                    // unknown or null status leaves the label as it was.
                    setStatusIcon(rightTextViewHolder.statusText, content);
                    rightTextViewHolder.messageText.setText(content.getContent());
                    rightTextViewHolder.timeText.setText(DateUtils2
                            .formatTimestamp(content.getTimestamp()));

                    // Both colours are set explicitly because holders are recycled: without the
                    // transparent branch, a reused holder would keep the selected colour of the
                    // row it showed before.
                    if (selectedContents.contains(contents.get(position)) || content.isSelected()) {
                        AppUtils.setBackgroundColorRes(context, R.color.selected_chat, rightTextViewHolder.rootPanel);
                    } else {
                        AppUtils.setBackgroundColorRes(context, android.R.color.transparent, rightTextViewHolder.rootPanel);
                    }
                    // Text rows pass their message view so bindRedirectPreview can set its minimum
                    // width to suit the quote; media rows pass null and keep their width.
                    bindRedirectPreview(content.getRedirectKey(), rightTextViewHolder.messageText, rightTextViewHolder.redirectLayout,
                            rightTextViewHolder.redirectName, rightTextViewHolder.redirectContent, rightTextViewHolder.redirectThumb);
                    break;
                case LEFT_TEXT:
                    final LeftTextViewHolder leftTextViewHolder = (LeftTextViewHolder) viewHolder;
                    GradientDrawable gradientDrawable = (GradientDrawable) leftTextViewHolder.background.getBackground();
                    // Same steps as the sent bubble, but the background uses the partner-side
                    // colour key and no status icon is drawn.
                    gradientDrawable.setColor(Color.parseColor(AppPrefs.getStringPref("_BUBBLE_YOUR_BG_COLOUR")));
                    leftTextViewHolder.messageText.setTextColor(Color.parseColor(AppPrefs.getBubbleTextColour()));
                    leftTextViewHolder.timeText.setTextColor(Color.parseColor(AppPrefs.getBubbleTextColour()));
                    if (content.getContent().length() == 1) {
                        leftTextViewHolder.messageText.setEmoticonSize(100);
                    } else if (content.getContent().length() > 2 && content.getContent().length() < 6) {
                        leftTextViewHolder.messageText.setEmoticonSize(90);
                    } else {
                        leftTextViewHolder.messageText.setEmoticonSize(80);
                    }
                    leftTextViewHolder.messageText.setEmoticonProvider(new DefaultEmoticonProvider());
                    leftTextViewHolder.messageText.setText(content.getContent());
                    leftTextViewHolder.timeText.setText(DateUtils2.formatTimestamp(content.getTimestamp()));

                    if (selectedContents.contains(contents.get(position)) || content.isSelected()) {
                        AppUtils.setBackgroundColorRes(context, R.color.selected_chat, leftTextViewHolder.rootPanel);
                    } else {
                        AppUtils.setBackgroundColorRes(context, android.R.color.transparent, leftTextViewHolder.rootPanel);
                    }
                    // The received text bubble also passes its message view so its minimum width
                    // follows the quoted message.
                    bindRedirectPreview(content.getRedirectKey(), leftTextViewHolder.messageText, leftTextViewHolder.redirectLayout, leftTextViewHolder.redirectName,
                            leftTextViewHolder.redirectContent, leftTextViewHolder.redirectThumb);
                    break;

                case RIGHT_AUDIO:
                    final RightAudioViewHolder rightAudioViewHolder = (RightAudioViewHolder) viewHolder;
                    rightAudioViewHolder.statusText.setTypeface(font);
                    rightAudioViewHolder.micText.setTypeface(font);
                    // Only sent audio shows a status; micText gets the icon font so its glyph
                    // renders.
                    setStatusIcon(rightAudioViewHolder.statusText, content);

                    // The playback label is reset to 00:00 on every bind of an audio row.
                    rightAudioViewHolder.playbackTime.setText("00:00");
                    // Three exclusive transfer states come first: failed shows an upload button
                    // that retries, queued or pending shows progress, anything else hides
                    // progress. The file-name block below may change the button again, but only
                    // for rows that are not failed.
                    if (content.getStatus().equalsIgnoreCase("failed")) {
                        rightAudioViewHolder.downloadButton.setVisibility(View.VISIBLE);
                        rightAudioViewHolder.downloadButton.setImageResource(R.drawable.ic_file_upload);
                        rightAudioViewHolder.downloadProgress.setVisibility(View.GONE);
                        rightAudioViewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                rightAudioViewHolder.downloadButton.setVisibility(View.GONE);
                                rightAudioViewHolder.downloadProgress.setVisibility(View.VISIBLE);
                                // The retry reads the row again through getLayoutPosition at tap
                                // time, so it queues whatever this holder shows then rather than
                                // the Content captured at bind.
                                MediaFiles.queueForUpload(contents.get(viewHolder.getLayoutPosition()));
                            }
                        });
                    } else if (Downloader.Companion.isQueued(content.getKey())
                            || Uploader.Companion.isPending(content.getKey())) {
                        rightAudioViewHolder.downloadButton.setVisibility(View.GONE);
                        rightAudioViewHolder.downloadProgress.setVisibility(View.VISIBLE);
                        // A positive progress draws a determinate ring at that value; zero or
                        // below spins indeterminately.
                        if (content.getProgress() > 0) {
                            rightAudioViewHolder.downloadProgress.setIndeterminate(false);
                            rightAudioViewHolder.downloadProgress.setProgress(content.getProgress());
                        } else {
                            rightAudioViewHolder.downloadProgress.setIndeterminate(true);
                        }
                    } else if (!Downloader.Companion.isQueued(content.getKey())) {
                        rightAudioViewHolder.downloadProgress.setVisibility(View.GONE);
                    }
                    // When getStorageFileName answers "local_upload", content.getContent() is
                    // itself played as a path. Any other name is looked up in the local media
                    // folders, and null leaves the button as the state step set it.
                    String rAFileName = MediaFiles.getStorageFileName(content.getContent());
                    // A failed upload keeps its retry button above.
                    if (rAFileName != null && !content.getStatus().equalsIgnoreCase("failed")) {
                        if (rAFileName.equalsIgnoreCase("local_upload")) {
                            rightAudioViewHolder.downloadProgress.setVisibility(View.GONE);
                            rightAudioViewHolder.downloadButton.setVisibility(View.VISIBLE);
                            rightAudioViewHolder.downloadButton.setImageResource(R.drawable.ic_play_circle_outline);
                            rightAudioViewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The binding position at tap time is what togglePlayback
                                    // compares with playingPosition, so a second tap on this row
                                    // pauses or resumes.
                                    togglePlayback(ChatAdapter.this, rightAudioViewHolder.getBindingAdapterPosition(), content.getContent(), rightAudioViewHolder.seekBar, rightAudioViewHolder.playbackTime, rightAudioViewHolder.downloadButton);
                                }
                            });
                        } else {
                            // Sent audio is looked up under "media_type_audio_sent". An existing
                            // file is not played while a download of it is still queued.
                            final File audioFile = MediaFiles.getMediaFile("media_type_audio_sent", rAFileName);
                            if (audioFile != null && audioFile.exists()
                                    && !Downloader.Companion.isQueued(content.getKey())) {
                                rightAudioViewHolder.downloadButton.setVisibility(View.VISIBLE);
                                rightAudioViewHolder.downloadButton.setImageResource(R.drawable.ic_play_circle_outline);
                                rightAudioViewHolder.downloadProgress.setVisibility(View.GONE);
                                rightAudioViewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        togglePlayback(ChatAdapter.this, rightAudioViewHolder.getBindingAdapterPosition(), audioFile.getAbsolutePath(), rightAudioViewHolder.seekBar, rightAudioViewHolder.playbackTime, rightAudioViewHolder.downloadButton);
                                    }
                                });
                            } else if (Downloader.Companion.isQueued(content.getKey())) {
                                // A queued download shows the progress ring instead of the button.
                                rightAudioViewHolder.downloadButton.setVisibility(View.GONE);
                                rightAudioViewHolder.downloadProgress.setVisibility(View.VISIBLE);
                                // Only -1 spins indeterminately here; any other value, zero
                                // included, draws a determinate ring. This differs from the
                                // positive-only test in the state step above.
                                if (content.getProgress() != -1) {
                                    rightAudioViewHolder.downloadProgress.setIndeterminate(false);
                                    rightAudioViewHolder.downloadProgress.setProgress(content.getProgress());
                                } else {
                                    rightAudioViewHolder.downloadProgress.setIndeterminate(true);
                                }
                            } else {
                                // With no local copy and nothing queued, progress shows until the
                                // Storage metadata call answers.
                                rightAudioViewHolder.downloadProgress.setVisibility(View.VISIBLE);
                                rightAudioViewHolder.downloadButton.setVisibility(View.GONE);
                                try {
                                    // A null reference leaves the progress ring showing and adds
                                    // no listeners. An exception while building the reference
                                    // shows the error state at once.
                                    StorageReference fileRef = MediaFiles.getStorageReferenceFromUrl(content.getContent());
                                    if (fileRef != null) {
                                        fileRef.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                                            @Override
                                            public void onSuccess(StorageMetadata storageMetadata) {
                                                // The callback arrives asynchronously. isBoundTo
                                                // confirms the holder still shows this same Content;
                                                // otherwise a recycled holder would get another
                                                // message's download button.
                                                if (partnerUserId != null && isBoundTo(viewHolder, content)) {
                                                    rightAudioViewHolder.downloadButton.setImageResource(R.drawable.ic_file_download_primary);
                                                    rightAudioViewHolder.downloadButton.setVisibility(View.VISIBLE);
                                                    rightAudioViewHolder.downloadProgress.setVisibility(View.GONE);

                                                    rightAudioViewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // The storage file name captured at bind becomes the
                                                            // download's name, and the content URL its source.
                                                            saveDownload(ChatAdapter.this, content.getKey(), content.getFormat(), rAFileName, content.getContent());
                                                        }
                                                    });

                                                }
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception exception) {
                                                // A failed metadata lookup replaces the button with
                                                // the error icon, but only if the holder still shows
                                                // this message.
                                                if (isBoundTo(viewHolder, content)) showMediaError(viewHolder, RIGHT_AUDIO);
                                            }
                                        });

                                    }
                                } catch (Exception e) {
                                    // An exception while building the reference marks the row as
                                    // missing at once.
                                    showMediaError(viewHolder, RIGHT_AUDIO);
                                }
                            }
                        }
                    }
                    rightAudioViewHolder.timeText.setText(DateUtils2.formatTimestamp(content.getTimestamp()));
                    if (selectedContents.contains(contents.get(position)) || content.isSelected()) {
                        AppUtils.setBackgroundColorRes(context, R.color.selected_chat, rightAudioViewHolder.rootPanel);
                    } else {
                        AppUtils.setBackgroundColorRes(context, android.R.color.transparent, rightAudioViewHolder.rootPanel);
                    }
                    bindRedirectPreview(content.getRedirectKey(), null, rightAudioViewHolder.redirectLayout, rightAudioViewHolder.redirectName,
                            rightAudioViewHolder.redirectContent, rightAudioViewHolder.redirectThumb);
                    break;

                case RIGHT_PHOTO:
                    final RightPhotoViewHolder rightPhotoViewHolder = (RightPhotoViewHolder) viewHolder;
                    rightPhotoViewHolder.statusText.setTypeface(font);
                    setStatusIcon(rightPhotoViewHolder.statusText, content);
                    // The retry overlay is hidden first so a recycled holder cannot keep a
                    // previous row's retry view; only the failed branch shows it again.
                    rightPhotoViewHolder.retryLayout.setVisibility(View.GONE);
                    if (content.getStatus().equalsIgnoreCase("failed")) {
                        rightPhotoViewHolder.retryLayout.setVisibility(View.VISIBLE);
                        rightPhotoViewHolder.progressLayout.setVisibility(View.GONE);
                        rightPhotoViewHolder.retryLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                rightPhotoViewHolder.retryLayout.setVisibility(View.GONE);
                                rightPhotoViewHolder.progressLayout.setVisibility(View.VISIBLE);
                                // As with audio, the retry queues the row read at tap time through
                                // getLayoutPosition.
                                MediaFiles.queueForUpload(contents.get(viewHolder.getLayoutPosition()));
                            }
                        });
                    } else if (Downloader.Companion.isQueued(content.getKey())
                            || Uploader.Companion.isPending(content.getKey())) {
                        rightPhotoViewHolder.retryLayout.setVisibility(View.GONE);
                        rightPhotoViewHolder.progressLayout.setVisibility(View.VISIBLE);
                        if (content.getProgress() > 0) {
                            rightPhotoViewHolder.downloadProgress.setIndeterminate(false);
                            rightPhotoViewHolder.downloadProgress.setProgress(content.getProgress());
                        } else {
                            rightPhotoViewHolder.downloadProgress.setIndeterminate(true);
                        }
                    } else if (!Downloader.Companion.isQueued(content.getKey())) {
                        rightPhotoViewHolder.progressLayout.setVisibility(View.GONE);
                    }
                    // The caption shows when sub_content is a valid string other than the fixed
                    // marker string. A row carrying the marker gets no caption; bindRightPhoto
                    // instead shows its attribution image and loads the content as a GIF.
                    if (MediaFiles.isValidString(content.getSub_content()) &&
                            !content.getSub_content().equalsIgnoreCase("GIF_#0?89~3_1~23^0?4#")) {
                        rightPhotoViewHolder.messageText.setVisibility(View.VISIBLE);
                        rightPhotoViewHolder.messageText.setTextColor(Color.parseColor(AppPrefs.getBubbleTextColour()));
                        rightPhotoViewHolder.messageText.setText(content.getSub_content());
                    } else {
                        rightPhotoViewHolder.messageText.setVisibility(View.GONE);
                    }
                    // Runs after the progress step above and may show progressLayout again, with a
                    // size label, for a pending transfer or once remote metadata arrives.
                    bindRightPhoto(content, rightPhotoViewHolder);

                    rightPhotoViewHolder.timeText.setText(DateUtils2.formatTimestamp(content.getTimestamp()));
                    if (selectedContents.contains(contents.get(position)) || content.isSelected()) {
                        AppUtils.setBackgroundColorRes(context, R.color.selected_chat, rightPhotoViewHolder.rootPanel);
                    } else {
                        AppUtils.setBackgroundColorRes(context, android.R.color.transparent, rightPhotoViewHolder.rootPanel);
                    }
                    bindRedirectPreview(content.getRedirectKey(), null, rightPhotoViewHolder.redirectLayout, rightPhotoViewHolder.redirectName,
                            rightPhotoViewHolder.redirectContent, rightPhotoViewHolder.redirectThumb);
                    break;

                case LEFT_PHOTO:
                    final LeftPhotoViewHolder leftPhotoViewHolder = (LeftPhotoViewHolder) viewHolder;
                    // While the activity finishes, the image and progress steps are skipped, but
                    // the time, highlight and quoted-message steps after this block still run.
                    if (!activity.isFinishing()) {
                        if (Downloader.Companion.isQueued(content.getKey())
                                || Uploader.Companion.isPending(content.getKey())) {
                            // Queued or pending transfers show the progress layout, determinate
                            // only for a positive progress value.
                            leftPhotoViewHolder.progressLayout.setVisibility(View.VISIBLE);
                            if (content.getProgress() > 0) {
                                leftPhotoViewHolder.downloadProgress.setIndeterminate(false);
                                leftPhotoViewHolder.downloadProgress.setProgress(content.getProgress());
                            } else {
                                leftPhotoViewHolder.downloadProgress.setIndeterminate(true);
                            }
                        } else if (!Downloader.Companion.isQueued(content.getKey())) {
                            leftPhotoViewHolder.progressLayout.setVisibility(View.GONE);
                        }

                        if (MediaFiles.isValidString(content.getSub_content()) &&
                                !content.getSub_content().equalsIgnoreCase("GIF_#0?89~3_1~23^0?4#")) {
                            leftPhotoViewHolder.messageText.setVisibility(View.VISIBLE);
                            leftPhotoViewHolder.messageText.setText(content.getSub_content());
                        } else {
                            leftPhotoViewHolder.messageText.setVisibility(View.GONE);
                        }

                        // A marker row loads content.getContent() as a GIF through the loader
                        // built without a Content, and shows the attribution image. Tapping opens
                        // the viewer only outside selection mode.
                        if (MediaFiles.isValidString(content.getSub_content()) &&
                                content.getSub_content().equalsIgnoreCase("GIF_#0?89~3_1~23^0?4#")) {
                            leftPhotoViewHolder.attribution.setVisibility(View.VISIBLE);
                            leftPhotoViewHolder.progress.setIndeterminate(false);
                            new GlideImageLoader(leftPhotoViewHolder.photoView,
                                    leftPhotoViewHolder.progress, context, null, null).loadGif(
                                    content.getContent(), AppUtils.errorOptions(R.drawable.error_icon_padding_large));
                            leftPhotoViewHolder.photoView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (selectedContents == null || selectedContents.isEmpty()) {
                                        openMediaViewer(ChatAdapter.this, leftPhotoViewHolder.photoView, content);
                                    }
                                }
                            });
                        } else {
                            leftPhotoViewHolder.attribution.setVisibility(View.GONE);

                            // For other rows, a tap handler is set only when a storage file name
                            // exists, and it opens the viewer only when not selecting and no
                            // download of the row is queued.
                            String photoFileName = MediaFiles.getStorageFileName(content.getContent());
                            if (photoFileName != null) {
                                leftPhotoViewHolder.photoView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if ((selectedContents == null || selectedContents.isEmpty())
                                                && !Downloader.Companion.isQueued(content.getKey())) {
                                            openMediaViewer(ChatAdapter.this, leftPhotoViewHolder.photoView, content);
                                        }
                                    }
                                });
                                // Names ending in ".gif" are looked up under "media_type_gif" and
                                // drawn with loadGif. Other names are looked up under
                                // "media_type_image" and drawn with loadImage, or with loadRemote
                                // when no local copy exists.
                                if (photoFileName.endsWith(".gif")) {
                                    File imageFile = MediaFiles.getMediaFile("media_type_gif", photoFileName);
                                    if (imageFile != null && imageFile.exists()
                                            && !Downloader.Companion.isQueued(content.getKey())) {
                                        leftPhotoViewHolder.progress.setIndeterminate(false);
                                        new GlideImageLoader(leftPhotoViewHolder.photoView,
                                                leftPhotoViewHolder.progress, content, context, null, null).loadGif(
                                                imageFile.getAbsolutePath(), AppUtils.errorOptions(R.drawable.error_icon_padding_large));
                                        leftPhotoViewHolder.progressLayout.setVisibility(View.GONE);
                                    } else if (!Downloader.Companion.isQueued(content.getKey())) {
                                        // With no local GIF and nothing queued, the GIF loads from
                                        // the content URL while the metadata call fetches its
                                        // size. If a download is queued, nothing is loaded in this
                                        // bind.
                                        leftPhotoViewHolder.progress.setIndeterminate(false);
                                        new GlideImageLoader(leftPhotoViewHolder.photoView,
                                                leftPhotoViewHolder.progress, content, context, null, null).loadGif(
                                                content.getContent(), AppUtils.errorOptions(R.drawable.error_icon_padding_large));
                                        StorageReference storageReference = MediaFiles
                                                .getStorageReferenceFromUrl(content.getContent());
                                        if (storageReference != null) {
                                            storageReference.getMetadata()
                                                    .addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                                                        @Override
                                                        public void onSuccess(StorageMetadata storageMetadata) {

                                                            // On success the progress layout is hidden and the
                                                            // remote size written to sizeText, provided a
                                                            // partner id exists and the holder still shows this
                                                            // message.
                                                            if (partnerUserId != null && isBoundTo(viewHolder, content)) {
                                                                leftPhotoViewHolder.progressLayout.setVisibility(View.GONE);
                                                                leftPhotoViewHolder.sizeText.setText(MediaFiles
                                                                        .formatFileSize(storageMetadata.getSizeBytes()));
                                                            }
                                                        }
                                                    }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception exception) {
                                                    if (isBoundTo(viewHolder, content)) showMediaError(viewHolder, LEFT_PHOTO);
                                                }
                                            });

                                        }
                                    }
                                } else {
                                    // Received stills are cached under "media_type_image". A
                                    // cached file is used only when no download of it is queued.
                                    final File imageFile = MediaFiles.getMediaFile("media_type_image", photoFileName);
                                    if (imageFile != null && imageFile.exists()
                                            && !Downloader.Companion.isQueued(content.getKey())) {
                                        leftPhotoViewHolder.progress.setIndeterminate(false);
                                        new GlideImageLoader(leftPhotoViewHolder.photoView,
                                                leftPhotoViewHolder.progress, content, context, null, null).loadImage(
                                                imageFile.getAbsolutePath(), AppUtils.errorOptions(R.drawable.error_icon_padding_large));

                                        // A cached image needs no transfer, so the progress layout
                                        // is hidden right after the load starts.
                                        leftPhotoViewHolder.progressLayout.setVisibility(View.GONE);
                                    } else if (!Downloader.Companion.isQueued(content.getKey())) {
                                        leftPhotoViewHolder.progress.setIndeterminate(false);
                                        // loadRemote draws the image from its URL while the
                                        // metadata call below fills in the size.
                                        new GlideImageLoader(leftPhotoViewHolder.photoView,
                                                leftPhotoViewHolder.progress, content, context, null, null).loadRemote(
                                                content.getContent(), AppUtils.errorOptions(R.drawable.error_icon_padding_large));
                                        StorageReference storageReference = MediaFiles
                                                .getStorageReferenceFromUrl(content.getContent());
                                        if (storageReference != null) {
                                            storageReference.getMetadata()
                                                    .addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                                                        @Override
                                                        public void onSuccess(StorageMetadata storageMetadata) {
                                                            if (partnerUserId != null && isBoundTo(viewHolder, content)) {
                                                                leftPhotoViewHolder.progressLayout.setVisibility(View.GONE);
                                                                leftPhotoViewHolder.sizeText.setText(MediaFiles
                                                                        .formatFileSize(storageMetadata.getSizeBytes()));
                                                            }
                                                        }
                                                    }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception exception) {
                                                    if (isBoundTo(viewHolder, content)) showMediaError(viewHolder, LEFT_PHOTO);
                                                }
                                            });

                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Time, highlight and quoted-message steps run for every received photo,
                    // whether or not the image steps above ran.
                    leftPhotoViewHolder.timeText.setText(DateUtils2.formatTimestamp(content.getTimestamp()));
                    if (selectedContents.contains(contents.get(position)) || content.isSelected()) {
                        AppUtils.setBackgroundColorRes(context, R.color.selected_chat, leftPhotoViewHolder.rootPanel);
                    } else {
                        AppUtils.setBackgroundColorRes(context, android.R.color.transparent, leftPhotoViewHolder.rootPanel);
                    }
                    bindRedirectPreview(content.getRedirectKey(), null, leftPhotoViewHolder.redirectLayout, leftPhotoViewHolder.redirectName,
                            leftPhotoViewHolder.redirectContent, leftPhotoViewHolder.redirectThumb);
                    break;

                case RIGHT_VIDEO:
                    final RightVideoViewHolder rightVideoViewHolder = (RightVideoViewHolder) viewHolder;
                    rightVideoViewHolder.statusText.setTypeface(font);
                    setStatusIcon(rightVideoViewHolder.statusText, content);

                    rightVideoViewHolder.retryLayout.setVisibility(View.GONE);
                    // Same exclusive failed, in-transfer and idle states as sent photos, with the
                    // retry overlay reset first.
                    if (content.getStatus().equalsIgnoreCase("failed")) {
                        rightVideoViewHolder.retryLayout.setVisibility(View.VISIBLE);
                        rightVideoViewHolder.progressLayout.setVisibility(View.GONE);
                        rightVideoViewHolder.retryLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                rightVideoViewHolder.retryLayout.setVisibility(View.GONE);
                                rightVideoViewHolder.progressLayout.setVisibility(View.VISIBLE);
                                // The retry queues the row read at tap time, as for the other sent
                                // media.
                                MediaFiles.queueForUpload(contents.get(viewHolder.getLayoutPosition()));
                            }
                        });
                    } else if (Downloader.Companion.isQueued(content.getKey())
                            || Uploader.Companion.isPending(content.getKey())) {
                        rightVideoViewHolder.retryLayout.setVisibility(View.GONE);
                        rightVideoViewHolder.progressLayout.setVisibility(View.VISIBLE);
                        if (content.getProgress() > 0) {
                            rightVideoViewHolder.downloadProgress.setIndeterminate(false);
                            rightVideoViewHolder.downloadProgress.setProgress(content.getProgress());
                        } else {
                            rightVideoViewHolder.downloadProgress.setIndeterminate(true);
                        }
                    } else if (!Downloader.Companion.isQueued(content.getKey())) {
                        rightVideoViewHolder.progressLayout.setVisibility(View.GONE);
                    }
                    // The caption rule matches photos: a valid sub_content other than the marker
                    // string is shown in the bubble text colour.
                    if (MediaFiles.isValidString(content.getSub_content()) &&
                            !content.getSub_content().equalsIgnoreCase("GIF_#0?89~3_1~23^0?4#")) {
                        rightVideoViewHolder.messageText.setVisibility(View.VISIBLE);
                        rightVideoViewHolder.messageText.setTextColor(Color.parseColor(AppPrefs.getBubbleTextColour()));
                        rightVideoViewHolder.messageText.setText(content.getSub_content());
                    } else {
                        rightVideoViewHolder.messageText.setVisibility(View.GONE);
                    }

                    // Sets the thumbnail and the play or download button, and may change the
                    // progress layout again.
                    bindRightVideo(content, rightVideoViewHolder);
                    rightVideoViewHolder.timeText.setText(DateUtils2.formatTimestamp(content.getTimestamp()));
                    if (selectedContents.contains(contents.get(position)) || content.isSelected()) {
                        AppUtils.setBackgroundColorRes(context, R.color.selected_chat, rightVideoViewHolder.rootPanel);
                    } else {
                        AppUtils.setBackgroundColorRes(context, android.R.color.transparent, rightVideoViewHolder.rootPanel);
                    }

                    bindRedirectPreview(content.getRedirectKey(), null, rightVideoViewHolder.redirectLayout, rightVideoViewHolder.redirectName,
                            rightVideoViewHolder.redirectContent, rightVideoViewHolder.redirectThumb);
                    break;

                case LEFT_VIDEO:
                    final LeftVideoViewHolder leftVideoViewHolder = (LeftVideoViewHolder) viewHolder;
                    if (Downloader.Companion.isQueued(content.getKey())
                            || Uploader.Companion.isPending(content.getKey())) {
                        // While a transfer is queued or pending, the play button is hidden and the
                        // progress ring shown; bindLeftVideo may show the button again.
                        leftVideoViewHolder.playButton.setVisibility(View.GONE);
                        leftVideoViewHolder.progressLayout.setVisibility(View.VISIBLE);
                        if (content.getProgress() > 0) {
                            leftVideoViewHolder.downloadProgress.setIndeterminate(false);
                            leftVideoViewHolder.downloadProgress.setProgress(content.getProgress());
                        } else {
                            leftVideoViewHolder.downloadProgress.setIndeterminate(true);
                        }
                    } else if (!Downloader.Companion.isQueued(content.getKey())) {
                        leftVideoViewHolder.progressLayout.setVisibility(View.GONE);
                    }
                    // Same caption rule as the other media rows, coloured with the shared bubble
                    // text colour.
                    if (MediaFiles.isValidString(content.getSub_content()) &&
                            !content.getSub_content().equalsIgnoreCase("GIF_#0?89~3_1~23^0?4#")) {
                        leftVideoViewHolder.messageText.setVisibility(View.VISIBLE);
                        leftVideoViewHolder.messageText.setTextColor(Color.parseColor(AppPrefs.getBubbleTextColour()));
                        leftVideoViewHolder.messageText.setText(content.getSub_content());
                    } else {
                        leftVideoViewHolder.messageText.setVisibility(View.GONE);
                    }

                    // Loads the thumbnail and decides between play, download and error states.
                    bindLeftVideo(content, leftVideoViewHolder);

                    leftVideoViewHolder.timeText.setText(DateUtils2.formatTimestamp(content.getTimestamp()));
                    if (selectedContents.contains(contents.get(position)) || content.isSelected()) {
                        AppUtils.setBackgroundColorRes(context, R.color.selected_chat, leftVideoViewHolder.rootPanel);
                    } else {
                        AppUtils.setBackgroundColorRes(context, android.R.color.transparent, leftVideoViewHolder.rootPanel);
                    }
                    bindRedirectPreview(content.getRedirectKey(), null, leftVideoViewHolder.redirectLayout, leftVideoViewHolder.redirectName,
                            leftVideoViewHolder.redirectContent, leftVideoViewHolder.redirectThumb);
                    break;

                case LEFT_AUDIO:
                    final LeftAudioViewHolder leftAudioViewHolder = (LeftAudioViewHolder) viewHolder;
                    // The status label gets the icon font, but received audio never gets a status
                    // here.
                    leftAudioViewHolder.statusText.setTypeface(font);

                    leftAudioViewHolder.playbackTime.setText("00:00");
                    // Received audio has no failed state and no earlier progress step; this block
                    // alone sets the button and progress. A local path plays directly, and a
                    // cached file is looked up under "media_type_audio".
                    String laFileName = MediaFiles.getStorageFileName(content.getContent());
                    if (laFileName != null) {
                        // For a local clip, the play button is shown and wired to toggle playback
                        // of content.getContent() as a path.
                        if (laFileName.equalsIgnoreCase("local_upload")) {
                            leftAudioViewHolder.downloadButton.setVisibility(View.VISIBLE);
                            leftAudioViewHolder.downloadButton.setImageResource(R.drawable.ic_play_circle_outline);
                            leftAudioViewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    togglePlayback(ChatAdapter.this, leftAudioViewHolder.getBindingAdapterPosition(), content.getContent(), leftAudioViewHolder.seekBar, leftAudioViewHolder.playbackTime, leftAudioViewHolder.downloadButton);
                                }
                            });
                        } else {
                            // A cached file is used only when it exists and no download of it is
                            // queued.
                            File laFile = MediaFiles.getMediaFile("media_type_audio", laFileName);
                            if (laFile != null && laFile.exists()
                                    && !Downloader.Companion.isQueued(content.getKey())) {
                                leftAudioViewHolder.downloadButton.setVisibility(View.VISIBLE);
                                leftAudioViewHolder.downloadButton.setImageResource(R.drawable.ic_play_circle_outline);
                                leftAudioViewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        togglePlayback(ChatAdapter.this, leftAudioViewHolder.getBindingAdapterPosition(), laFile.getAbsolutePath(), leftAudioViewHolder.seekBar, leftAudioViewHolder.playbackTime, leftAudioViewHolder.downloadButton);
                                    }
                                });
                                // A playable cached file needs no progress ring.
                                leftAudioViewHolder.downloadProgress.setVisibility(View.GONE);

                            } else if (Downloader.Companion.isQueued(content.getKey())) {
                                // A queued download replaces the button with progress; -1 spins,
                                // other values are drawn as given.
                                leftAudioViewHolder.downloadButton.setVisibility(View.GONE);
                                leftAudioViewHolder.downloadProgress.setVisibility(View.VISIBLE);
                                if (content.getProgress() != -1) {
                                    leftAudioViewHolder.downloadProgress.setIndeterminate(false);
                                    leftAudioViewHolder.downloadProgress.setProgress(content.getProgress());
                                } else {
                                    leftAudioViewHolder.downloadProgress.setIndeterminate(true);

                                }
                            } else {
                                // No local copy and nothing queued: progress shows until the
                                // Storage metadata call answers.
                                leftAudioViewHolder.downloadButton.setVisibility(View.GONE);
                                leftAudioViewHolder.downloadProgress.setVisibility(View.VISIBLE);

                                try {
                                    StorageReference fileRefLA = MediaFiles
                                            .getStorageReferenceFromUrl(content.getContent());
                                    if (fileRefLA != null) {
                                        fileRefLA.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                                            @Override
                                            public void onSuccess(StorageMetadata storageMetadata) {
                                                // On success, with a partner id and the holder still
                                                // showing this message, the button becomes a
                                                // download button.
                                                if (partnerUserId != null && isBoundTo(viewHolder, content)) {
                                                    leftAudioViewHolder.downloadButton.setImageResource(R.drawable.ic_file_download_primary);
                                                    leftAudioViewHolder.downloadButton.setVisibility(View.VISIBLE);
                                                    leftAudioViewHolder.downloadProgress.setVisibility(View.GONE);

                                                    leftAudioViewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // Tapping records the download under the storage
                                                            // file name captured at bind and starts the
                                                            // downloader.
                                                            saveDownload(ChatAdapter.this, content.getKey(), content.getFormat(), laFileName, content.getContent());
                                                        }
                                                    });

                                                }
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception exception) {
                                                if (isBoundTo(viewHolder, content)) showMediaError(viewHolder, LEFT_AUDIO);
                                            }
                                        });

                                    }
                                } catch (Exception e) {
                                    // An exception while building the storage reference marks the
                                    // clip as not found immediately.
                                    showMediaError(viewHolder, LEFT_AUDIO);
                                }

                            }
                        }
                    }
                    leftAudioViewHolder.timeText.setText(DateUtils2.formatTimestamp(content.getTimestamp()));
                    if (selectedContents.contains(contents.get(position)) || content.isSelected()) {
                        AppUtils.setBackgroundColorRes(context, R.color.selected_chat, leftAudioViewHolder.rootPanel);
                    } else {
                        AppUtils.setBackgroundColorRes(context, android.R.color.transparent, leftAudioViewHolder.rootPanel);
                    }
                    bindRedirectPreview(content.getRedirectKey(), null, leftAudioViewHolder.redirectLayout, leftAudioViewHolder.redirectName,
                            leftAudioViewHolder.redirectContent, leftAudioViewHolder.redirectThumb);
                    break;
                case LEFT_FILE: {
                    // The braces give this case its own scope. The highlight is applied before the
                    // document is bound, and bindLeftDocument sets the time label itself.
                    if (selectedContents.contains(contents.get(position)) || content.isSelected()) {
                        AppUtils.setBackgroundColorRes(context, R.color.selected_chat, ((LeftDocumentViewHolder) viewHolder).rootPanel);
                    } else {
                        AppUtils.setBackgroundColorRes(context, android.R.color.transparent, ((LeftDocumentViewHolder) viewHolder).rootPanel);
                    }
                    final LeftDocumentViewHolder leftDocumentViewHolder = (LeftDocumentViewHolder) viewHolder;
                    bindLeftDocument(content, leftDocumentViewHolder);
                    bindRedirectPreview(content.getRedirectKey(), null, leftDocumentViewHolder.redirectLayout, leftDocumentViewHolder.redirectName,
                            leftDocumentViewHolder.redirectContent, leftDocumentViewHolder.redirectThumb);
                    break;
                }

                case RIGHT_FILE: {
                    final RightDocumentViewHolder rightDocumentViewHolder = (RightDocumentViewHolder) viewHolder;
                    // Sent documents get the icon font here, and bindRightDocument draws their
                    // status.
                    rightDocumentViewHolder.statusText.setTypeface(font);
                    bindRightDocument(content, rightDocumentViewHolder);
                    if (selectedContents.contains(contents.get(position)) || content.isSelected()) {
                        AppUtils.setBackgroundColorRes(context, R.color.selected_chat, rightDocumentViewHolder.rootPanel);
                    } else {
                        AppUtils.setBackgroundColorRes(context, android.R.color.transparent, rightDocumentViewHolder.rootPanel);
                    }
                    bindRedirectPreview(content.getRedirectKey(), null, rightDocumentViewHolder.redirectLayout, rightDocumentViewHolder.redirectName,
                            rightDocumentViewHolder.redirectContent, rightDocumentViewHolder.redirectThumb);
                    break;
                }

                case RIGHT_STICKER:
                    final RightStickerViewHolder rightStickerViewHolder = (RightStickerViewHolder) viewHolder;
                    rightStickerViewHolder.statusText.setTypeface(font);
                    setStatusIcon(rightStickerViewHolder.statusText, content);
                    if (!activity.isFinishing()) {
                        // A local sticker loads straight from its path with the memory cache
                        // skipped, and its tap handler is cleared. A cached file under
                        // "media_type_sticker" loads the same way when nothing is queued.
                        // Otherwise, if no download is queued, loadRemote fetches the URL; a
                        // queued sticker loads nothing in this bind.
                        String storageFileName = MediaFiles.getStorageFileName(content.getContent());
                        if (storageFileName != null) {
                            if (storageFileName.equalsIgnoreCase("local_upload")) {
                                RequestOptions options = AppUtils.errorOptions(R.drawable.error_icon_padding_large).skipMemoryCache(true);
                                IdGenerator.with(rightStickerViewHolder.photoView.getContext())
                                        .load(content.getContent()).apply(options).into(rightStickerViewHolder.photoView);
                                // Clearing the listener removes any tap handler a recycled holder
                                // carried.
                                rightStickerViewHolder.photoView.setOnClickListener(null);
                            } else {
                                final File stickerInitial = MediaFiles.getMediaFile("media_type_sticker",
                                        storageFileName);
                                if (stickerInitial != null && stickerInitial.exists() &&
                                        !Downloader.Companion.isQueued(content.getKey())) {
                                    RequestOptions options = AppUtils.errorOptions(R.drawable.error_icon_padding_large).skipMemoryCache(true);
                                    IdGenerator.with(rightStickerViewHolder.photoView.getContext())
                                            .load(stickerInitial.getAbsolutePath()).apply(options).into(rightStickerViewHolder.photoView);
                                    // A cached sticker needs no progress ring.
                                    rightStickerViewHolder.progress.setVisibility(View.GONE);
                                } else if (!Downloader.Companion.isQueued(content.getKey())) {
                                    rightStickerViewHolder.progress.setIndeterminate(false);
                                    new GlideImageLoader(rightStickerViewHolder.photoView,
                                            rightStickerViewHolder.progress, content, context, null, null).loadRemote(
                                            content.getContent(), AppUtils.errorOptions(R.drawable.error_icon_padding_large));
                                }
                            }
                        }
                    }

                    rightStickerViewHolder.timeText.setText(DateUtils2.formatTimestamp(content.getTimestamp()));
                    if (selectedContents.contains(contents.get(position)) || content.isSelected()) {
                        AppUtils.setBackgroundColorRes(context, R.color.selected_chat, rightStickerViewHolder.rootPanel);
                    } else {
                        AppUtils.setBackgroundColorRes(context, android.R.color.transparent, rightStickerViewHolder.rootPanel);
                    }
                    bindRedirectPreview(content.getRedirectKey(), null, rightStickerViewHolder.redirectLayout, rightStickerViewHolder.redirectName,
                            rightStickerViewHolder.redirectContent, rightStickerViewHolder.redirectThumb);
                    break;


                case LEFT_STICKER:
                    final LeftStickerViewHolder leftStickerViewHolder = (LeftStickerViewHolder) viewHolder;
                    if (!activity.isFinishing()) {
                        // Received stickers use the same lookup, but the remote load below runs
                        // whenever no usable cached file exists, even while a download is queued.
                        String storageFileName = MediaFiles.getStorageFileName(content.getContent());
                        if (storageFileName != null) {
                            final File stickerInitial = MediaFiles.getMediaFile("media_type_sticker",
                                    storageFileName);
                            if (stickerInitial != null && stickerInitial.exists() &&
                                    !Downloader.Companion.isQueued(content.getKey())) {
                                RequestOptions options = AppUtils.errorOptions(R.drawable.error_icon_padding_large).skipMemoryCache(true);
                                IdGenerator.with(leftStickerViewHolder.photoView.getContext())
                                        .load(stickerInitial.getAbsolutePath()).apply(options).into(leftStickerViewHolder.photoView);
                                leftStickerViewHolder.progress.setVisibility(View.GONE);
                            } else {
                                // The ring is made determinate so the loader can report progress
                                // into it.
                                leftStickerViewHolder.progress.setIndeterminate(false);
                                new GlideImageLoader(leftStickerViewHolder.photoView,
                                        leftStickerViewHolder.progress, content, context, null, null).loadRemote(
                                        content.getContent(), AppUtils.errorOptions(R.drawable.error_icon_padding_large));
                            }
                        }
                    }

                    leftStickerViewHolder.timeText.setText(DateUtils2.formatTimestamp(content.getTimestamp()));
                    if (selectedContents.contains(contents.get(position)) || content.isSelected()) {
                        AppUtils.setBackgroundColorRes(context, R.color.selected_chat, leftStickerViewHolder.rootPanel);
                    } else {
                        AppUtils.setBackgroundColorRes(context, android.R.color.transparent, leftStickerViewHolder.rootPanel);
                    }
                    bindRedirectPreview(content.getRedirectKey(), null, leftStickerViewHolder.redirectLayout, leftStickerViewHolder.redirectName,
                            leftStickerViewHolder.redirectContent, leftStickerViewHolder.redirectThumb);
                    break;

                case DATE_: {
                    DateViewHolder dateViewHolder = (DateViewHolder) viewHolder;
                    // Date rows set only their label, derived from the row timestamp.
                    dateViewHolder.dateText.setText(DateUtils2.formatDateLabel(context, content.getTimestamp()));
                }

            }
        }
    }

    /**
     * Shows or hides the quoted-message block of a row. A null or empty key, or one DataStore
     * cannot resolve, hides the block and resets messageText to the 50 dp minimum so a recycled
     * bubble does not stay wide. A resolved quote makes the block visible, labels its author and
     * wires its taps.
     */
    public final void bindRedirectPreview(
            String redirectKey,
            EmoticonTextView messageText,
            RelativeLayout container,
            CustomTextView name,
            EmoticonTextView content,
            AppCompatImageView thumb) {
        if (redirectKey == null || TextUtils.isEmpty(redirectKey)) {
            if (messageText != null) {
                messageText.setMinWidth(DimensionUtils.dpToPx(50F, context));
            }
            container.setVisibility(View.GONE);
            return;
        }

        // The quote is resolved through DataStore, not through contents, so a quoted message
        // outside the loaded list can still be previewed.
        Content redirectContent = database.getContentByKey(redirectKey);
        if (redirectContent != null) {
            if (messageText != null) {
                if (redirectContent != null && redirectContent.getContent() != null && !TextUtils.isEmpty(redirectContent.getContent())
                        && (redirectContent.getCType() == RIGHT_TEXT || redirectContent.getCType() == LEFT_TEXT)) {
                    // Longer quoted text widens the bubble. For a 25-character quote, the > 35
                    // test fails and > 20 holds, giving 200 dp. Quotes of 11 to 20 characters give
                    // 100 dp, 10 or fewer give 50 dp, and a quote that is not text gives 100 dp.
                    if (redirectContent.getContent().length() > 35) {
                        messageText.setMinWidth(DimensionUtils.dpToPx(250F, context));
                    } else if (redirectContent.getContent().length() > 20) {
                        messageText.setMinWidth(DimensionUtils.dpToPx(200F, context));
                    } else if (redirectContent.getContent().length() > 10) {
                        messageText.setMinWidth(DimensionUtils.dpToPx(100F, context));
                    } else {
                        messageText.setMinWidth(DimensionUtils.dpToPx(50F, context));
                    }
                } else {
                    messageText.setMinWidth(DimensionUtils.dpToPx(100F, context));
                }
            }

            // The author label compares the quote's email, ignoring case, with the one stored
            // under "mineEmail": a match shows R.string.me in the primary colour, anything else
            // R.string.you in MatteBlack.
            String myEmail = AppPrefs.getStringPrefOrNull("mineEmail");
            container.setVisibility(View.VISIBLE);

            if (redirectContent.getUserEmail().equalsIgnoreCase(myEmail)) {
                name.setText(context.getString(R.string.me));
                name.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            } else {
                name.setText(context.getString(R.string.you));
                name.setTextColor(ContextCompat.getColor(context, R.color.MatteBlack));
            }
            // A long press on the block is forwarded to the selection callback with a null
            // argument.
            container.setOnLongClickListener(v -> {
                listener.onLongClickSelected(null);
                return true;
            });
            // In selection mode a tap acts like a long press. Otherwise the listener gets the
            // quote's index in contents, which is -1 when the quote is not in the loaded list.
            container.setOnClickListener(v -> {
                if (!selectedContents.isEmpty()) {
                    listener.onLongClickSelected(null);
                } else {
                    listener.onRedirectSelected(contents.indexOf(redirectContent));
                }
            });
            // The preview text and thumbnail are filled by ChatMessageSync from the resolved
            // quote.
            linkPreviewHelper.bindContentPreview(content, thumb, redirectContent);
        } else {
            if (messageText != null) {
                messageText.setMinWidth(DimensionUtils.dpToPx(50F, context));
            }
            container.setVisibility(View.GONE);
        }
    }


    /**
     * Binds a received document. The transfer-state block runs only while the activity is not
     * finishing; the file block always runs. Three sources are tried in order: a local path when
     * getStorageFileName answers "local_upload", a cached file under "media_type_document", and
     * the remote object, whose metadata supplies the real name, size and a download button.
     */
    public final void bindLeftDocument(Content content, RecyclerView.ViewHolder viewHolder) {
        if (!activity.isFinishing()) {
            // The failed check is not exclusive with the queued check below. A failed row that is
            // also queued or pending ends with the button hidden and progress shown; a failed idle
            // row keeps the visible button wired to retry.
            if (content.getStatus().equalsIgnoreCase("failed")) {
                ((LeftDocumentViewHolder) viewHolder).actionButton.setImageResource(R.drawable.ic_file_download);
                ((LeftDocumentViewHolder) viewHolder).actionButton.setVisibility(View.VISIBLE);
                ((LeftDocumentViewHolder) viewHolder).actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((LeftDocumentViewHolder) viewHolder).actionButton.setVisibility(View.GONE);
                        ((LeftDocumentViewHolder) viewHolder).downloadProgress.setVisibility(View.VISIBLE);
                        // The retry queues the row read at tap time through getLayoutPosition.
                        MediaFiles.queueForUpload(contents.get(viewHolder.getLayoutPosition()));
                    }
                });
            }
            if (Downloader.Companion.isQueued(content.getKey())
                    || Uploader.Companion.isPending(content.getKey())) {
                ((LeftDocumentViewHolder) viewHolder).actionButton.setVisibility(View.GONE);
                ((LeftDocumentViewHolder) viewHolder).downloadProgress.setVisibility(View.VISIBLE);
                // A positive progress value draws a determinate ring; otherwise the ring spins.
                if (content.getProgress() > 0) {
                    ((LeftDocumentViewHolder) viewHolder).downloadProgress.setIndeterminate(false);
                    ((LeftDocumentViewHolder) viewHolder).downloadProgress.setProgress(content.getProgress());
                } else {
                    ((LeftDocumentViewHolder) viewHolder).downloadProgress.setIndeterminate(true);
                }
            } else if (!Downloader.Companion.isQueued(content.getKey())) {
                ((LeftDocumentViewHolder) viewHolder).downloadProgress.setVisibility(View.GONE);
                ((LeftDocumentViewHolder) viewHolder).actionButton.setVisibility(View.VISIBLE);
            }
        }
        String docFileName = MediaFiles.getStorageFileName(content.getContent());
        if (docFileName != null) {
            if (docFileName.equalsIgnoreCase("local_upload")) {
                // For a local document the content string is the file path itself.
                final File documentFile = new File(content.getContent());
                // The size is written only when the local file exists; otherwise the label keeps
                // its previous text.
                if (documentFile.exists()) {
                    ((LeftDocumentViewHolder) viewHolder).fileSize.setText(MediaFiles.formatFileSize(documentFile.length()));
                }

                ((LeftDocumentViewHolder) viewHolder).documentContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening is blocked in selection mode and while a download of the row is
                        // queued.
                        if ((selectedContents == null || selectedContents.isEmpty())
                                && !Downloader.Companion.isQueued(content.getKey())) {
                            if (listener != null) {
                                listener.onFileSelected(documentFile);
                            }
                        }
                    }
                });

                // bindFileInfo derives the name, icon and extension label from the full local
                // path.
                bindFileInfo(viewHolder, content.getContent());
            } else {
                // A cached copy counts only when it exists and no download of it is queued.
                final File document = MediaFiles.getMediaFile("media_type_document", docFileName);
                if (document != null && document.exists()
                        && !Downloader.Companion.isQueued(content.getKey())) {
                    // A complete cached copy shows its real size and opens on tap, and the action
                    // button is hidden because nothing remains to fetch.
                    bindFileInfo(viewHolder, document.getAbsolutePath());
                    ((LeftDocumentViewHolder) viewHolder).fileSize.setText(MediaFiles.formatFileSize(document.length()));
                    ((LeftDocumentViewHolder) viewHolder).documentContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ((selectedContents == null || selectedContents.isEmpty())
                                    && !Downloader.Companion.isQueued(content.getKey())) {
                                if (listener != null) {
                                    listener.onFileSelected(document);
                                }
                            }
                        }
                    });
                    ((LeftDocumentViewHolder) viewHolder).actionButton.setVisibility(View.GONE);
                } else {
                    // Until metadata arrives, the storage file name is shown and taps on the
                    // document do nothing. With a download queued, no metadata request is made in
                    // this bind.
                    bindFileInfo(viewHolder, docFileName);
                    ((LeftDocumentViewHolder) viewHolder).documentContainer.setOnClickListener(null);
                    if (!Downloader.Companion.isQueued(content.getKey())) {
                        try {
                            StorageReference fileRef = MediaFiles.getStorageReferenceFromUrl(content.getContent());
                            if (fileRef != null) {
                                // The callback may arrive after the holder was recycled; isBoundTo
                                // and the partner id gate every change it makes.
                                fileRef.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                                    @Override
                                    public void onSuccess(StorageMetadata storageMetadata) {
                                        if (partnerUserId != null && isBoundTo(viewHolder, content)) {
                                            // The metadata name replaces the storage file name for
                                            // the label, icon and extension.
                                            bindFileInfo(viewHolder, storageMetadata.getName());

                                            ((LeftDocumentViewHolder) viewHolder).fileSize.setText(MediaFiles.formatFileSize(storageMetadata.getSizeBytes()));
                                            ((LeftDocumentViewHolder) viewHolder).actionButton.setImageResource(R.drawable.ic_file_download);
                                            ((LeftDocumentViewHolder) viewHolder).actionButton.setVisibility(View.VISIBLE);
                                            ((LeftDocumentViewHolder) viewHolder).actionButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The metadata name, not docFileName, becomes the
                                                    // download's file name.
                                                    saveDownload(ChatAdapter.this, content.getKey(), content.getFormat(),
                                                            storageMetadata.getName(), content.getContent());
                                                }
                                            });

                                        }
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception exception) {
                                        // A failed lookup turns the action button into the
                                        // not-found error button.
                                        if (isBoundTo(viewHolder, content)) showMediaError(viewHolder, LEFT_FILE);
                                    }
                                });

                            }
                        } catch (Exception e) {
                            // An exception while building the reference shows the error state at
                            // once.
                            showMediaError(viewHolder, LEFT_FILE);
                        }
                    }
                }
            }
        }
        ((LeftDocumentViewHolder) viewHolder).timeText.setText(DateUtils2.formatTimestamp(content.getTimestamp()));

    }

    /**
     * Binds a sent document. It differs from bindLeftDocument in these ways: the status icon is
     * drawn first, the failed, in-transfer and idle states are exclusive and failed offers an
     * upload retry, the state block runs without the isFinishing check, and a cached file under
     * "media_type_document_sent" is used even while a download is queued.
     */
    public final void bindRightDocument(Content content, RecyclerView.ViewHolder viewHolder) {
        setStatusIcon(((RightDocumentViewHolder) viewHolder).statusText, content);
        if (content.getStatus().equalsIgnoreCase("failed")) {
            ((RightDocumentViewHolder) viewHolder).actionButton.setImageResource(R.drawable.ic_file_upload);
            ((RightDocumentViewHolder) viewHolder).actionButton.setVisibility(View.VISIBLE);
            ((RightDocumentViewHolder) viewHolder).downloadProgress.setVisibility(View.GONE);
            ((RightDocumentViewHolder) viewHolder).actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RightDocumentViewHolder) viewHolder).actionButton.setVisibility(View.GONE);
                    ((RightDocumentViewHolder) viewHolder).downloadProgress.setVisibility(View.VISIBLE);
                    // The retry queues whatever row this holder shows at tap time.
                    MediaFiles.queueForUpload(contents.get(viewHolder.getLayoutPosition()));
                }
            });
        } else if (Downloader.Companion.isQueued(content.getKey())
                || Uploader.Companion.isPending(content.getKey())) {
            ((RightDocumentViewHolder) viewHolder).actionButton.setVisibility(View.GONE);
            ((RightDocumentViewHolder) viewHolder).downloadProgress.setVisibility(View.VISIBLE);
            // A positive progress value draws a determinate ring; otherwise the ring spins.
            if (content.getProgress() > 0) {
                ((RightDocumentViewHolder) viewHolder).downloadProgress.setIndeterminate(false);
                ((RightDocumentViewHolder) viewHolder).downloadProgress.setProgress(content.getProgress());
            } else {
                ((RightDocumentViewHolder) viewHolder).downloadProgress.setIndeterminate(true);
            }
        } else if (!Downloader.Companion.isQueued(content.getKey())) {
            ((RightDocumentViewHolder) viewHolder).downloadProgress.setVisibility(View.GONE);
        }

        String docFileName = MediaFiles.getStorageFileName(content.getContent());
        if (docFileName != null) {
            if (docFileName.equalsIgnoreCase("local_upload")) {
                // A local document is opened through its own path, and its size comes from the
                // file when it exists.
                final File documentFile = new File(content.getContent());
                if (documentFile.exists()) {
                    ((RightDocumentViewHolder) viewHolder).fileSize.setText(MediaFiles.formatFileSize(documentFile.length()));
                }
                ((RightDocumentViewHolder) viewHolder).documentContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ((selectedContents == null || selectedContents.isEmpty())
                                && !Downloader.Companion.isQueued(content.getKey())) {
                            if (listener != null) {
                                listener.onFileSelected(documentFile);
                            }
                        }
                    }
                });

                // Name, icon and extension come from the local path.
                bindRightFileInfo(viewHolder, content.getContent());
            } else {
                final File document = MediaFiles.getMediaFile("media_type_document_sent", docFileName);
                // Unlike the received side, a cached sent copy is used without checking the
                // download queue.
                if (document != null && document.exists()) {
                    bindRightFileInfo(viewHolder, document.getAbsolutePath());
                    ((RightDocumentViewHolder) viewHolder).fileSize.setText(MediaFiles.formatFileSize(document.length()));
                    ((RightDocumentViewHolder) viewHolder).documentContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ((selectedContents == null || selectedContents.isEmpty())
                                    && !Downloader.Companion.isQueued(content.getKey())) {
                                if (listener != null) {
                                    listener.onFileSelected(document);
                                }
                            }
                        }
                    });
                    ((RightDocumentViewHolder) viewHolder).actionButton.setVisibility(View.GONE);
                } else if (!Downloader.Companion.isQueued(content.getKey())) {
                    // Reached only when nothing is queued. With a download queued and no cached
                    // copy, the name, size and tap target are left unchanged in this bind.
                    bindRightFileInfo(viewHolder, docFileName);
                    ((RightDocumentViewHolder) viewHolder).documentContainer.setOnClickListener(null);
                    try {
                        StorageReference fileRef = MediaFiles.getStorageReferenceFromUrl(content.getContent());
                        if (fileRef != null) {
                            fileRef.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                                @Override
                                public void onSuccess(StorageMetadata storageMetadata) {
                                    // The metadata name, size and a download button are applied
                                    // only if a partner id exists and the holder still shows this
                                    // message.
                                    if (partnerUserId != null && isBoundTo(viewHolder, content)) {
                                        bindRightFileInfo(viewHolder, storageMetadata.getName());

                                        ((RightDocumentViewHolder) viewHolder).fileSize.setText(MediaFiles.formatFileSize(storageMetadata.getSizeBytes()));
                                        ((RightDocumentViewHolder) viewHolder).actionButton.setImageResource(R.drawable.ic_file_download);
                                        ((RightDocumentViewHolder) viewHolder).actionButton.setVisibility(View.VISIBLE);
                                        ((RightDocumentViewHolder) viewHolder).actionButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The download uses the metadata name as its file
                                                // name and the content URL as its source.
                                                saveDownload(ChatAdapter.this, content.getKey(), content.getFormat(),
                                                        storageMetadata.getName(), content.getContent());
                                            }
                                        });

                                    }
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    // A failed lookup turns the action button into the not-found
                                    // error button.
                                    if (isBoundTo(viewHolder, content)) showMediaError(viewHolder, RIGHT_FILE);
                                }
                            });

                        }
                    } catch (Exception e) {
                        // An exception while building the reference shows the error state at once.
                        showMediaError(viewHolder, RIGHT_FILE);
                    }
                }
            }
        }
        ((RightDocumentViewHolder) viewHolder).timeText.setText(DateUtils2.formatTimestamp(content.getTimestamp()));
    }

    /**
     * Binds a received video in two steps: first the thumbnail, then the play or download button.
     * The thumbnail comes from a local path, a cached image under "media_type_image" or a remote
     * image. The video comes from a local path, a cached file under "media_type_video" or a remote
     * object whose metadata yields its size and a download button.
     */
    public final void bindLeftVideo(Content content, RecyclerView.ViewHolder viewHolder) {
        String thumbFileNameLeft = MediaFiles.getStorageFileName(content.getThumbnail());
        if (thumbFileNameLeft != null) {
            if (thumbFileNameLeft.equalsIgnoreCase("local_upload")) {
                ((LeftVideoViewHolder) viewHolder).progress.setIndeterminate(false);
                // A local thumbnail and a cached one are both loaded with loadImage from
                // content.getThumbnail(); loadThumbnail is used only when no cached image exists.
                new GlideImageLoader(((LeftVideoViewHolder) viewHolder).videoThumbnail, ((LeftVideoViewHolder) viewHolder).progress,
                        content, context, null, null).loadImage(content.getThumbnail(),
                        AppUtils.errorOptions(R.drawable.error_icon_padding_large));
            } else {
                File thumb = MediaFiles.getMediaFile("media_type_image", thumbFileNameLeft);
                if (thumb != null && thumb.exists()) {
                    ((LeftVideoViewHolder) viewHolder).progress.setIndeterminate(false);
                    new GlideImageLoader(((LeftVideoViewHolder) viewHolder).videoThumbnail, ((LeftVideoViewHolder) viewHolder).progress,
                            content, context, null, null).loadImage(content.getThumbnail(),
                            AppUtils.errorOptions(R.drawable.error_icon_padding_large));
                } else {
                    ((LeftVideoViewHolder) viewHolder).progress.setIndeterminate(false);
                    new GlideImageLoader(((LeftVideoViewHolder) viewHolder).videoThumbnail, ((LeftVideoViewHolder) viewHolder).progress,
                            content, context, null, null).loadThumbnail(content.getThumbnail(),
                            AppUtils.errorOptions(R.drawable.error_icon_padding_large));
                }
            }
        }

        // The video's own file name decides the play state independently of the thumbnail result
        // above.
        String LVFileName = MediaFiles.getStorageFileName(content.getContent());
        if (LVFileName != null) {
            // A local video can be opened at once. Progress, with the local file's size, shows
            // only while an upload or download is pending, the row is not failed and the file
            // still exists.
            if (LVFileName.equalsIgnoreCase("local_upload")) {
                ((LeftVideoViewHolder) viewHolder).progressLayout.setVisibility(View.GONE);
                ((LeftVideoViewHolder) viewHolder).playButton.setVisibility(View.VISIBLE);
                ((LeftVideoViewHolder) viewHolder).playButton.setImageResource(R.drawable.ic_play_circle_outline);
                ((LeftVideoViewHolder) viewHolder).playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ((selectedContents == null || selectedContents.isEmpty())
                                && !Downloader.Companion.isQueued(content.getKey())) {
                            openMediaViewer(ChatAdapter.this, ((LeftVideoViewHolder) viewHolder).videoThumbnail, content);
                        }
                    }
                });
                // A failed row never shows progress, whatever the queues say.
                if (content.getStatus().equalsIgnoreCase("failed")) {
                    ((LeftVideoViewHolder) viewHolder).progressLayout.setVisibility(View.GONE);
                } else {
                    if (Downloader.Companion.isQueued(content.getKey())
                            || Uploader.Companion.isPending(content.getKey())) {
                        File vvFileSent = new File(content.getContent());
                        if (vvFileSent.exists()) {
                            ((LeftVideoViewHolder) viewHolder).progressLayout.setVisibility(View.VISIBLE);
                            ((LeftVideoViewHolder) viewHolder).sizeText.setVisibility(View.VISIBLE);
                            ((LeftVideoViewHolder) viewHolder).sizeText.setText(MediaFiles.formatFileSize(vvFileSent.length()));

                        }
                    } else {
                        ((LeftVideoViewHolder) viewHolder).progressLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                File vvFile = MediaFiles.getMediaFile("media_type_video", LVFileName);
                // A cached copy is used only when no download of it is queued.
                if (vvFile != null && vvFile.exists()
                        && !Downloader.Companion.isQueued(content.getKey())) {
                    ((LeftVideoViewHolder) viewHolder).playButton.setVisibility(View.VISIBLE);
                    ((LeftVideoViewHolder) viewHolder).playButton.setImageResource(R.drawable.ic_play_circle_outline);
                    ((LeftVideoViewHolder) viewHolder).playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ((selectedContents == null || selectedContents.isEmpty())
                                    && !Downloader.Companion.isQueued(content.getKey())) {
                                openMediaViewer(ChatAdapter.this, ((LeftVideoViewHolder) viewHolder).videoThumbnail, content);
                            }
                        }
                    });
                    if (content.getStatus().equalsIgnoreCase("failed")) {
                        ((LeftVideoViewHolder) viewHolder).progressLayout.setVisibility(View.GONE);
                    } else {
                        // This branch already requires that no download is queued, so only a
                        // pending upload can show progress here.
                        if (Downloader.Companion.isQueued(content.getKey())
                                || Uploader.Companion.isPending(content.getKey())) {
                            ((LeftVideoViewHolder) viewHolder).progressLayout.setVisibility(View.VISIBLE);
                            ((LeftVideoViewHolder) viewHolder).sizeText.setVisibility(View.VISIBLE);
                            ((LeftVideoViewHolder) viewHolder).sizeText.setText(MediaFiles.formatFileSize(vvFile.length()));
                        } else {
                            ((LeftVideoViewHolder) viewHolder).progressLayout.setVisibility(View.GONE);
                        }
                    }
                } else if (!Downloader.Companion.isQueued(content.getKey())) {
                    // The metadata call and the visibility decision below both start in this bind.
                    // The decision runs first and, since nothing is queued here, shows play and
                    // hides progress unless an upload is pending. The callback later swaps the
                    // play icon for the download icon and shows the size.
                    try {
                        StorageReference fileRef = MediaFiles.getStorageReferenceFromUrl(content.getContent());
                        if (fileRef != null) {
                            fileRef.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                                @Override
                                public void onSuccess(StorageMetadata storageMetadata) {
                                    if (partnerUserId != null && isBoundTo(viewHolder, content)) {
                                        ((LeftVideoViewHolder) viewHolder).playButton.setImageResource(R.drawable.ic_file_download_primary);
                                        ((LeftVideoViewHolder) viewHolder).playButton.setVisibility(View.VISIBLE);
                                        ((LeftVideoViewHolder) viewHolder).sizeText.setVisibility(View.VISIBLE);
                                        ((LeftVideoViewHolder) viewHolder).sizeText.setText(MediaFiles.formatFileSize(storageMetadata.getSizeBytes()));
                                        ((LeftVideoViewHolder) viewHolder).playButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The storage file name from bind is the download's
                                                // name.
                                                saveDownload(ChatAdapter.this, content.getKey(), content.getFormat(), LVFileName, content.getContent());
                                            }
                                        });

                                    }
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    // A failed lookup turns the play button into the not-found
                                    // error button.
                                    if (isBoundTo(viewHolder, content)) showMediaError(viewHolder, LEFT_VIDEO);
                                }
                            });

                        }
                        if (!content.getStatus().equalsIgnoreCase("failed")
                                && (Downloader.Companion.isQueued(content.getKey())
                                || Uploader.Companion.isPending(content.getKey()))) {
                            ((LeftVideoViewHolder) viewHolder).progressLayout.setVisibility(View.VISIBLE);
                            ((LeftVideoViewHolder) viewHolder).playButton.setVisibility(View.GONE);
                        } else {
                            ((LeftVideoViewHolder) viewHolder).progressLayout.setVisibility(View.GONE);
                            ((LeftVideoViewHolder) viewHolder).playButton.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // An exception while building the reference shows the error state at once.
                        showMediaError(viewHolder, LEFT_VIDEO);
                    }
                }
            }
        }
    }

    /**
     * Loads a sent photo and decides its progress layout. The marker sub_content loads the content
     * as a GIF with the attribution shown. Otherwise the picture comes from a local path, from a
     * cached file ("media_type_gif_sent" for .gif names, "media_type_image_sent" for others), or
     * from the remote URL. Failed rows never show progress; other rows show it with a size label
     * only while a transfer is queued or pending.
     */
    public final void bindRightPhoto(Content content, RecyclerView.ViewHolder viewHolder) {
        ((RightPhotoViewHolder) viewHolder).photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedContents == null || selectedContents.isEmpty()) {
                    // This tap reads the current row through getLayoutPosition, unlike other media
                    // taps that use the Content captured at bind.
                    openMediaViewer(ChatAdapter.this, ((RightPhotoViewHolder) viewHolder).photoView, contents.get(viewHolder.getLayoutPosition()));
                }
            }
        });

        if (content.getSub_content() != null &&
                content.getSub_content().equalsIgnoreCase("GIF_#0?89~3_1~23^0?4#")) {
            ((RightPhotoViewHolder) viewHolder).attribution.setVisibility(View.VISIBLE);
            // The image load is skipped while the activity finishes; the attribution image is
            // still shown.
            if (!activity.isFinishing()) {
                ((RightPhotoViewHolder) viewHolder).progress.setIndeterminate(false);
                new GlideImageLoader(((RightPhotoViewHolder) viewHolder).photoView,
                        ((RightPhotoViewHolder) viewHolder).progress, context, null, null).loadGif(
                        content.getContent(), AppUtils.errorOptions(R.drawable.error_icon_padding_large));
            }
        } else { //photo and gif handled here
            ((RightPhotoViewHolder) viewHolder).attribution.setVisibility(View.GONE);

            if (!activity.isFinishing()) {
                String storageFileName = MediaFiles.getStorageFileName(content.getContent());
                if (storageFileName != null) {
                    if (storageFileName.equalsIgnoreCase("local_upload")) {
                        // The local image is loaded with the memory cache skipped.
                        RequestOptions options = AppUtils.errorOptions(R.drawable.error_icon_padding_large).skipMemoryCache(true);
                        IdGenerator.with(((RightPhotoViewHolder) viewHolder).photoView.getContext())
                                .load(content.getContent()).apply(options).into(((RightPhotoViewHolder) viewHolder).photoView);
                        // Progress with the local file size shows only for a non-failed row with a
                        // pending transfer whose file still exists.
                        if (content.getStatus().equalsIgnoreCase("failed")) {
                            ((RightPhotoViewHolder) viewHolder).progressLayout.setVisibility(View.GONE);
                        } else {
                            if (Downloader.Companion.isQueued(content.getKey())
                                    || Uploader.Companion.isPending(content.getKey())) {
                                File photoFileSent = new File(content.getContent());
                                if (photoFileSent.exists()) {
                                    ((RightPhotoViewHolder) viewHolder).progressLayout.setVisibility(View.VISIBLE);
                                    ((RightPhotoViewHolder) viewHolder).sizeText.setVisibility(View.VISIBLE);
                                    ((RightPhotoViewHolder) viewHolder).sizeText.setText(MediaFiles.formatFileSize(photoFileSent.length()));

                                }
                            } else {
                                ((RightPhotoViewHolder) viewHolder).progressLayout.setVisibility(View.GONE);
                            }
                        }
                    } else if (storageFileName.endsWith(".gif")) {
                        // A cached GIF is used only when no download of it is queued.
                        final File photoFileSent = MediaFiles.getMediaFile("media_type_gif_sent", storageFileName);
                        if (photoFileSent != null && photoFileSent.exists()
                                && !Downloader.Companion.isQueued(content.getKey())) {
                            ((RightPhotoViewHolder) viewHolder).progress.setIndeterminate(false);
                            new GlideImageLoader(((RightPhotoViewHolder) viewHolder).photoView,
                                    ((RightPhotoViewHolder) viewHolder).progress, content, context, null, null).loadGif(
                                    photoFileSent.getAbsolutePath(), AppUtils.errorOptions(R.drawable.error_icon_padding_large));
                            if (content.getStatus().equalsIgnoreCase("failed")) {
                                ((RightPhotoViewHolder) viewHolder).progressLayout.setVisibility(View.GONE);
                            } else {
                                if (Downloader.Companion.isQueued(content.getKey())
                                        || Uploader.Companion.isPending(content.getKey())) {
                                    ((RightPhotoViewHolder) viewHolder).progressLayout.setVisibility(View.VISIBLE);
                                    ((RightPhotoViewHolder) viewHolder).sizeText.setVisibility(View.VISIBLE);
                                    ((RightPhotoViewHolder) viewHolder).sizeText.setText(MediaFiles.formatFileSize(photoFileSent.length()));
                                } else {
                                    ((RightPhotoViewHolder) viewHolder).progressLayout.setVisibility(View.GONE);
                                }
                            }
                        } else if (!Downloader.Companion.isQueued(content.getKey())) {
                            ((RightPhotoViewHolder) viewHolder).progress.setIndeterminate(false);
                            // The remote GIF branch runs only with no queued download, so progress
                            // can appear here only for a pending upload.
                            new GlideImageLoader(((RightPhotoViewHolder) viewHolder).photoView,
                                    ((RightPhotoViewHolder) viewHolder).progress, content, context, null, null).loadGif(
                                    content.getContent(), AppUtils.errorOptions(R.drawable.error_icon_padding_large));
                            if (content.getStatus().equalsIgnoreCase("failed")) {
                                ((RightPhotoViewHolder) viewHolder).progressLayout.setVisibility(View.GONE);
                            } else {
                                if (Downloader.Companion.isQueued(content.getKey())
                                        || Uploader.Companion.isPending(content.getKey())) {
                                    ((RightPhotoViewHolder) viewHolder).progressLayout.setVisibility(View.VISIBLE);
                                    ((RightPhotoViewHolder) viewHolder).sizeText.setVisibility(View.VISIBLE);

                                    ((RightPhotoViewHolder) viewHolder).sizeText.setText(MediaFiles.formatFileSize(photoFileSent.length()));

                                } else {
                                    ((RightPhotoViewHolder) viewHolder).progressLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        // Cached stills follow the same rule as cached GIFs, loaded with the
                        // memory cache skipped.
                        final File photoFileSent = MediaFiles.getMediaFile("media_type_image_sent", storageFileName);
                        if (photoFileSent != null && photoFileSent.exists()
                                && !Downloader.Companion.isQueued(content.getKey())) {
                            RequestOptions options = AppUtils.errorOptions(R.drawable.error_icon_padding_large).skipMemoryCache(true);
                            IdGenerator.with(((RightPhotoViewHolder) viewHolder).photoView.getContext())
                                    .load(photoFileSent.getAbsolutePath()).apply(options).into(((RightPhotoViewHolder) viewHolder).photoView);
                            if (content.getStatus().equalsIgnoreCase("failed")) {
                                ((RightPhotoViewHolder) viewHolder).progressLayout.setVisibility(View.GONE);
                            } else {
                                if (Downloader.Companion.isQueued(content.getKey())
                                        || Uploader.Companion.isPending(content.getKey())) {
                                    ((RightPhotoViewHolder) viewHolder).progressLayout.setVisibility(View.VISIBLE);
                                    ((RightPhotoViewHolder) viewHolder).sizeText.setVisibility(View.VISIBLE);
                                    ((RightPhotoViewHolder) viewHolder).sizeText.setText(MediaFiles.formatFileSize(photoFileSent.length()));
                                } else {
                                    ((RightPhotoViewHolder) viewHolder).progressLayout.setVisibility(View.GONE);
                                }
                            }
                        } else if (!Downloader.Companion.isQueued(content.getKey())) {
                            ((RightPhotoViewHolder) viewHolder).progress.setIndeterminate(false);
                            // loadRemote starts drawing the image while the metadata request below
                            // fetches its size.
                            new GlideImageLoader(((RightPhotoViewHolder) viewHolder).photoView,
                                    ((RightPhotoViewHolder) viewHolder).progress, content, context, null, null).loadRemote(
                                    content.getContent(), AppUtils.errorOptions(R.drawable.error_icon_padding_large));
                            try {
                                StorageReference storageReference = MediaFiles
                                        .getStorageReferenceFromUrl(content.getContent());
                                if (storageReference != null) {
                                    storageReference.getMetadata()
                                            .addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                                                @Override
                                                public void onSuccess(StorageMetadata storageMetadata) {
                                                    // On success, with a partner id and the holder still
                                                    // showing this message, the progress layout is made
                                                    // visible with the remote size.
                                                    if (partnerUserId != null && isBoundTo(viewHolder, content)) {
                                                        ((RightPhotoViewHolder) viewHolder).progressLayout.setVisibility(View.VISIBLE);
                                                        ((RightPhotoViewHolder) viewHolder).sizeText.setVisibility(View.VISIBLE);
                                                        ((RightPhotoViewHolder) viewHolder).sizeText.setText(MediaFiles
                                                                .formatFileSize(storageMetadata.getSizeBytes()));
                                                    }
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception exception) {
                                            if (isBoundTo(viewHolder, content)) showMediaError(viewHolder, RIGHT_PHOTO);
                                        }
                                    });
                                }
                                // This decision runs before the metadata answer, which may show
                                // the layout again afterwards.
                                if (content.getStatus().equalsIgnoreCase("failed")) {
                                    ((RightPhotoViewHolder) viewHolder).progressLayout.setVisibility(View.GONE);
                                } else {
                                    if (Downloader.Companion.isQueued(content.getKey())
                                            || Uploader.Companion.isPending(content.getKey())) {
                                        ((RightPhotoViewHolder) viewHolder).progressLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        ((RightPhotoViewHolder) viewHolder).progressLayout.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                // An exception while building the reference is passed to
                                // showMediaError with RIGHT_PHOTO.
                                showMediaError(viewHolder, RIGHT_PHOTO);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Sent counterpart of bindLeftVideo. The thumbnail is checked under "media_type_image_sent"
     * and the video under "media_type_video_sent". For a remote video the play button shows
     * straight away, and a metadata success turns it into a download button and shows the progress
     * layout with the size.
     */
    public final void bindRightVideo(Content content, RecyclerView.ViewHolder viewHolder) {

        String thumbFileName = MediaFiles.getStorageFileName(content.getThumbnail());
        if (thumbFileName != null) {
            if (thumbFileName.equalsIgnoreCase("local_upload")) {
                ((RightVideoViewHolder) viewHolder).progress.setIndeterminate(false);
                new GlideImageLoader(((RightVideoViewHolder) viewHolder).videoThumbnail, ((RightVideoViewHolder) viewHolder).progress
                        , content, context, null, null).loadImage(content.getThumbnail(),
                        AppUtils.errorOptions(R.drawable.error_icon_padding_large));
            } else {
                File thumb = MediaFiles.getMediaFile("media_type_image_sent", thumbFileName);
                if (thumb != null && thumb.exists()) {
                    ((RightVideoViewHolder) viewHolder).progress.setIndeterminate(false);
                    new GlideImageLoader(((RightVideoViewHolder) viewHolder).videoThumbnail, ((RightVideoViewHolder) viewHolder).progress
                            , content, context, null, null).loadImage(content.getThumbnail(),
                            AppUtils.errorOptions(R.drawable.error_icon_padding_large));
                } else {
                    ((RightVideoViewHolder) viewHolder).progress.setIndeterminate(false);
                    new GlideImageLoader(((RightVideoViewHolder) viewHolder).videoThumbnail, ((RightVideoViewHolder) viewHolder).progress
                            , content, context, null, null).loadThumbnail(content.getThumbnail(),
                            AppUtils.errorOptions(R.drawable.error_icon_padding_large));
                }
            }
        }

        String rVFileName = MediaFiles.getStorageFileName(content.getContent());
        if (rVFileName != null) {
            // A local video opens in the viewer on tap; progress with the local file's size shows
            // only while a transfer is pending for a row that is not failed.
            if (rVFileName.equalsIgnoreCase("local_upload")) {
                ((RightVideoViewHolder) viewHolder).playButton.setVisibility(View.VISIBLE);
                ((RightVideoViewHolder) viewHolder).playButton.setImageResource(R.drawable.ic_play_circle_outline);
                ((RightVideoViewHolder) viewHolder).playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ((selectedContents == null || selectedContents.isEmpty())
                                && !Downloader.Companion.isQueued(content.getKey())) {
                            openMediaViewer(ChatAdapter.this, ((RightVideoViewHolder) viewHolder).videoThumbnail, content);
                        }
                    }
                });

                if (content.getStatus().equalsIgnoreCase("failed")) {
                    ((RightVideoViewHolder) viewHolder).progressLayout.setVisibility(View.GONE);
                } else {
                    if (Downloader.Companion.isQueued(content.getKey())
                            || Uploader.Companion.isPending(content.getKey())) {
                        File vvFileSent = new File(content.getContent());
                        if (vvFileSent.exists()) {
                            ((RightVideoViewHolder) viewHolder).progressLayout.setVisibility(View.VISIBLE);
                            ((RightVideoViewHolder) viewHolder).sizeText.setVisibility(View.VISIBLE);
                            ((RightVideoViewHolder) viewHolder).sizeText.setText(MediaFiles.formatFileSize(vvFileSent.length()));
                        }
                    } else {
                        ((RightVideoViewHolder) viewHolder).progressLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                File vvFile = MediaFiles.getMediaFile("media_type_video_sent", rVFileName);
                // A cached copy is used only when no download of it is queued; it hides progress
                // and opens on tap.
                if (vvFile != null && vvFile.exists()
                        && !Downloader.Companion.isQueued(content.getKey())) {
                    ((RightVideoViewHolder) viewHolder).progressLayout.setVisibility(View.GONE);
                    ((RightVideoViewHolder) viewHolder).playButton.setVisibility(View.VISIBLE);
                    ((RightVideoViewHolder) viewHolder).playButton.setImageResource(R.drawable.ic_play_circle_outline);
                    ((RightVideoViewHolder) viewHolder).playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ((selectedContents == null || selectedContents.isEmpty())
                                    && !Downloader.Companion.isQueued(content.getKey())) {
                                openMediaViewer(ChatAdapter.this, ((RightVideoViewHolder) viewHolder).videoThumbnail, content);
                            }
                        }
                    });
                    if (content.getStatus().equalsIgnoreCase("failed")) {
                        ((RightVideoViewHolder) viewHolder).progressLayout.setVisibility(View.GONE);
                    } else {
                        if (Downloader.Companion.isQueued(content.getKey())
                                || Uploader.Companion.isPending(content.getKey())) {
                            ((RightVideoViewHolder) viewHolder).progressLayout.setVisibility(View.VISIBLE);
                            ((RightVideoViewHolder) viewHolder).sizeText.setVisibility(View.VISIBLE);
                            ((RightVideoViewHolder) viewHolder).sizeText.setText(MediaFiles.formatFileSize(vvFile.length()));
                        } else {
                            ((RightVideoViewHolder) viewHolder).progressLayout.setVisibility(View.GONE);
                        }
                    }
                } else if (!Downloader.Companion.isQueued(content.getKey())) {
                    ((RightVideoViewHolder) viewHolder).playButton.setVisibility(View.VISIBLE);
                    ((RightVideoViewHolder) viewHolder).progressLayout.setVisibility(View.GONE);
                    // With nothing queued, the button first shows as play with progress hidden;
                    // the metadata callback may then switch it to a download button.
                    try {
                        StorageReference fileRef = MediaFiles
                                .getStorageReferenceFromUrl(content.getContent());
                        if (fileRef != null) {
                            fileRef.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                                @Override
                                public void onSuccess(StorageMetadata storageMetadata) {
                                    // The download state is applied only if a partner id exists
                                    // and the holder still shows this message.
                                    if (partnerUserId != null && isBoundTo(viewHolder, content)) {
                                        ((RightVideoViewHolder) viewHolder).playButton.setImageResource(R.drawable.ic_file_download_primary);
                                        ((RightVideoViewHolder) viewHolder).playButton.setVisibility(View.VISIBLE);
                                        ((RightVideoViewHolder) viewHolder).progressLayout.setVisibility(View.VISIBLE);
                                        ((RightVideoViewHolder) viewHolder).sizeText.setVisibility(View.VISIBLE);
                                        ((RightVideoViewHolder) viewHolder).sizeText.setText(MediaFiles
                                                .formatFileSize(storageMetadata.getSizeBytes()));
                                        ((RightVideoViewHolder) viewHolder).playButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The storage file name from bind is the download's
                                                // name.
                                                saveDownload(ChatAdapter.this, content.getKey(), content.getFormat(),
                                                        rVFileName, content.getContent());
                                            }
                                        });
                                    }
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    if (isBoundTo(viewHolder, content)) showMediaError(viewHolder, RIGHT_VIDEO);
                                }
                            });

                        }
                        // This synchronous decision runs before the metadata answer; only a
                        // pending upload on a row that is not failed shows progress here.
                        if (!content.getStatus().equalsIgnoreCase("failed")
                                && (Downloader.Companion.isQueued(content.getKey())
                                || Uploader.Companion.isPending(content.getKey()))) {
                            ((RightVideoViewHolder) viewHolder).progressLayout.setVisibility(View.VISIBLE);
                        } else {
                            ((RightVideoViewHolder) viewHolder).progressLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // An exception while building the reference is passed to showMediaError
                        // with RIGHT_VIDEO.
                        showMediaError(viewHolder, RIGHT_VIDEO);
                    }
                }
            }
        }
    }

    /**
     * Tells whether the holder still sits at a position whose item is this exact Content object,
     * compared by reference. NO_POSITION, an index past the end of the list, or a different object
     * at that index all give false. The async metadata callbacks use it to drop results meant for
     * a holder that has since been recycled.
     */
    private boolean isBoundTo(RecyclerView.ViewHolder holder, Content content) {
        int p = holder.getAdapterPosition();
        return p != RecyclerView.NO_POSITION && contents != null && p < contents.size() && contents.get(p) == content;
    }

    /**
     * Writes a received document's name, icon and extension from either a full path or a bare file
     * name.
     */
    public final void bindFileInfo(RecyclerView.ViewHolder viewHolder, String fileName) {
        ((LeftDocumentViewHolder) viewHolder).documentName.setText(MediaFiles.getFileNameFromPath(fileName));
        String extension = MediaFiles.getFileExtension(fileName);
        int resId = MediaFiles.getFileIconResId(extension);
        // A result of -1 from getFileIconResId selects the unknown-file icon.
        if (resId != -1) {
            ((LeftDocumentViewHolder) viewHolder).documentIcon.setBackgroundResource(resId);
        } else {
            ((LeftDocumentViewHolder) viewHolder).documentIcon.setBackgroundResource(R.drawable.icon_file_unknown);
        }
        ((LeftDocumentViewHolder) viewHolder).documentFormat.setText(extension);
    }

    /**
     * Same steps for the sent-document holder; the two methods differ only in the holder class
     * they cast to.
     */
    public final void bindRightFileInfo(RecyclerView.ViewHolder viewHolder, String fileName) {
        ((RightDocumentViewHolder) viewHolder).documentName.setText(MediaFiles.getFileNameFromPath(fileName));
        String extension = MediaFiles.getFileExtension(fileName);
        int resId = MediaFiles.getFileIconResId(extension);
        if (resId != -1) {
            ((RightDocumentViewHolder) viewHolder).documentIcon.setBackgroundResource(resId);
        } else {
            ((RightDocumentViewHolder) viewHolder).documentIcon.setBackgroundResource(R.drawable.icon_file_unknown);
        }
        ((RightDocumentViewHolder) viewHolder).documentFormat.setText(extension);

    }

    /**
     * Deletes the first item whose key equals the given key. Nothing happens for an empty list,
     * for a key that matches no item, or for a null key; rows without a key (dates) are skipped.
     */
    public final void removeContent(String key) {

        // A null Integer means no match. The loop stops at the first item whose non-null key
        // equals the given one.
        Integer index = null;
        if (contents != null && !contents.isEmpty()) {
            for (int i = 0; i < contents.size(); i++) {
                if (contents.get(i).getKey() != null && contents.get(i).getKey().equals(key)) {
                    index = i;
                    break;
                }
            }
        }
        if (index != null) {
            // The deleter takes a list, which here holds only the single item found.
            List<Content> deleteList = new ArrayList<>();
            deleteList.add(contents.get(index));
            ContentDeleter contentDeleter = new ContentDeleter(deleteList,
                    new DeleteCallback() {
                        // The status string is not inspected, so any answer removes the row.
                        @Override
                        public void onDeleted(String status) {
                            // The item is found by its key again when the delete answers: rows put
                            // in or taken out meanwhile have moved it, and a second delete of the
                            // same item, launched by another bind, finds it gone.
                            for (int i = 0; contents != null && i < contents.size(); i++) {
                                if (key.equals(contents.get(i).getKey())) {
                                    contents.remove(i);
                                    // Only the single removed position is notified, so
                                    // RecyclerView shifts the later rows instead of rebinding the
                                    // whole list.
                                    notifyItemRemoved(i);
                                    break;
                                }
                            }
                        }
                    });
            // The row stays in the list until the deleter calls back.
            contentDeleter.launchDelete();
        }
    }

    /**
     * Turns a media row into a not-found state: the button shows the error icon, its progress ring
     * is hidden, and a tap only shows a short toast naming the missing video, audio or document.
     * Only LEFT_VIDEO, LEFT_AUDIO, LEFT_FILE, RIGHT_AUDIO and RIGHT_FILE have a case. RIGHT_PHOTO,
     * RIGHT_VIDEO and LEFT_PHOTO, which callers also pass, reach the default branch and leave the
     * row unchanged.
     */
    public final void showMediaError(final RecyclerView.ViewHolder viewHolder, int type) {
        switch (type) {
            case LEFT_VIDEO:
                ((LeftVideoViewHolder) viewHolder).playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.showResourceToast(context, R.string.video_not_found, context, Toast.LENGTH_SHORT);
                    }
                });
                ((LeftVideoViewHolder) viewHolder).playButton.setImageResource(R.drawable.ic_error_outline);
                ((LeftVideoViewHolder) viewHolder).playButton.setVisibility(View.VISIBLE);
                ((LeftVideoViewHolder) viewHolder).progressLayout.setVisibility(View.GONE);
                break;

            case LEFT_AUDIO:
                ((LeftAudioViewHolder) viewHolder).downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.showResourceToast(context, R.string.audio_not_found, context, Toast.LENGTH_SHORT);
                    }
                });
                ((LeftAudioViewHolder) viewHolder).downloadButton.setImageResource(R.drawable.ic_error_outline);
                ((LeftAudioViewHolder) viewHolder).downloadButton.setVisibility(View.VISIBLE);
                ((LeftAudioViewHolder) viewHolder).downloadProgress.setVisibility(View.GONE);
                break;

            case LEFT_FILE:
                ((LeftDocumentViewHolder) viewHolder).actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.showResourceToast(context, R.string.document_not_found, context, Toast.LENGTH_SHORT);
                    }
                });
                ((LeftDocumentViewHolder) viewHolder).actionButton.setImageResource(R.drawable.ic_error_outline);
                ((LeftDocumentViewHolder) viewHolder).actionButton.setVisibility(View.VISIBLE);
                ((LeftDocumentViewHolder) viewHolder).downloadProgress.setVisibility(View.GONE);
                break;

            case RIGHT_AUDIO:
                ((RightAudioViewHolder) viewHolder).downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.showResourceToast(context, R.string.audio_not_found, context, Toast.LENGTH_SHORT);
                    }
                });
                ((RightAudioViewHolder) viewHolder).downloadButton.setImageResource(R.drawable.ic_error_outline);
                ((RightAudioViewHolder) viewHolder).downloadButton.setVisibility(View.VISIBLE);
                ((RightAudioViewHolder) viewHolder).downloadProgress.setVisibility(View.GONE);
                break;

            case RIGHT_FILE:
                ((RightDocumentViewHolder) viewHolder).actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.showResourceToast(context, R.string.document_not_found, context, Toast.LENGTH_SHORT);
                    }
                });
                ((RightDocumentViewHolder) viewHolder).actionButton.setImageResource(R.drawable.ic_error_outline);
                ((RightDocumentViewHolder) viewHolder).actionButton.setVisibility(View.VISIBLE);
                ((RightDocumentViewHolder) viewHolder).downloadProgress.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * Maps the status, ignoring case, to a string resource drawn in the icon font the caller set,
     * plus a colour. Pending shows R.string.hour_glass and sent shows border_heart, both in
     * MatteGrey. Delivered shows border_heart, seen or local_DB show fill_heart, and failed shows
     * heart_beat, all in colorPrimary. A null or unknown status leaves the label unchanged.
     */
    public final void setStatusIcon(CustomTextView statusText, Content content) {
        if (content.getStatus() != null) {
            if (content.getStatus().equalsIgnoreCase("pending")) {
                statusText.setText(context.getResources().getString(R.string.hour_glass));
                statusText.setTextColor(ContextCompat.getColor(context, R.color.MatteGrey));
            } else if (content.getStatus().equalsIgnoreCase("sent")) {
                statusText.setText(context.getResources().getString(R.string.border_heart));
                statusText.setTextColor(ContextCompat.getColor(context, R.color.MatteGrey));
            } else if (content.getStatus().equalsIgnoreCase("delivered")) {
                statusText.setText(context.getResources().getString(R.string.border_heart));
                statusText.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            } else if (content.getStatus().equalsIgnoreCase("seen") ||
                    content.getStatus().equalsIgnoreCase("local_DB")) {
                statusText.setText(context.getResources().getString(R.string.fill_heart));
                statusText.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            } else if (content.getStatus().equalsIgnoreCase("failed")) {
                statusText.setText(context.getResources().getString(R.string.heart_beat));
                statusText.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            }
        }
    }

    /**
     * Holds the label of a date separator row, set in the DATE_ case of onBindViewHolder.
     */
    public static class DateViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView dateText;

        public DateViewHolder(View dateItemView) {
            super(dateItemView);
            this.dateText = (CustomTextView) dateItemView.findViewById(R.id.tv_date);
            CardView cardDate = (CardView) dateItemView.findViewById(R.id.card_date);
        }
    }

    /**
     * Views of a sent text bubble. background must be the view whose drawable onBindViewHolder
     * casts to GradientDrawable, and the four redirect views feed bindRedirectPreview. Each field
     * is found by id in the inflated layout, so a layout missing one of these ids yields null and
     * the first bind that uses it throws.
     */
    public static class RightTextViewHolder extends RecyclerView.ViewHolder {
        private EmoticonTextView messageText;
        private CustomTextView timeText;
        private CustomTextView statusText;
        private RelativeLayout background, redirectLayout;
        private LinearLayoutCompat rootPanel;
        private CustomTextView redirectName;
        private EmoticonTextView redirectContent;
        private AppCompatImageView redirectThumb;

        public RightTextViewHolder(View itemView) {
            super(itemView);
            this.rootPanel = (LinearLayoutCompat) itemView.findViewById(R.id.root_panel);
            this.messageText = (EmoticonTextView) itemView.findViewById(R.id.txt_msg);
            this.timeText = (CustomTextView) itemView.findViewById(R.id.time_text);
            this.statusText = (CustomTextView) itemView.findViewById(R.id.tv_status);
            this.background = (RelativeLayout) itemView.findViewById(R.id.ll_background);
            this.redirectLayout = (RelativeLayout) itemView.findViewById(R.id.ll_redirect);
            this.redirectName = (CustomTextView) itemView.findViewById(R.id.tv_name);
            this.redirectContent = (EmoticonTextView) itemView.findViewById(R.id.tv_content);
            this.redirectThumb = (AppCompatImageView) itemView.findViewById(R.id.img_thumb);
            AppCompatImageView imgClose = (AppCompatImageView) itemView.findViewById(R.id.img_close);

        }
    }

    /**
     * progress is the ring handed to the image loaders, and downloadProgress is the ring driven by
     * a transfer's progress value. retryLayout and progressLayout are the two overlays toggled by
     * onBindViewHolder and bindRightPhoto, and sizeText shows the file size inside them.
     */
    public static class RightPhotoViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView photoView, attribution;
        private CircularProgressBar progress, downloadProgress;
        private CustomTextView timeText, statusText, sizeText;
        private LinearLayoutCompat rootPanel, retryLayout, progressLayout;
        private EmoticonTextView messageText;
        private RelativeLayout redirectLayout;
        private CustomTextView redirectName;
        private EmoticonTextView redirectContent;
        private AppCompatImageView redirectThumb;

        public RightPhotoViewHolder(View itemView) {
            super(itemView);
            this.rootPanel = (LinearLayoutCompat) itemView.findViewById(R.id.root_panel);
            this.photoView = (AppCompatImageView) itemView.findViewById(R.id.photoView);
            this.timeText = (CustomTextView) itemView.findViewById(R.id.time_text);
            this.statusText = (CustomTextView) itemView.findViewById(R.id.tv_status);
            this.downloadProgress = (CircularProgressBar) itemView.findViewById(R.id.progress_download);
            this.progress = (CircularProgressBar) itemView.findViewById(R.id.progress);
            this.attribution = (AppCompatImageView) itemView.findViewById(R.id.attribution);
            this.retryLayout = (LinearLayoutCompat) itemView.findViewById(R.id.ll_retry);
            this.progressLayout = (LinearLayoutCompat) itemView.findViewById(R.id.ll_progress);
            this.sizeText = (CustomTextView) itemView.findViewById(R.id.size_text);
            RelativeLayout background = (RelativeLayout) itemView.findViewById(R.id.ll_background);
            this.redirectLayout = (RelativeLayout) itemView.findViewById(R.id.ll_redirect);
            this.redirectName = (CustomTextView) itemView.findViewById(R.id.tv_name);
            this.redirectContent = (EmoticonTextView) itemView.findViewById(R.id.tv_content);
            this.redirectThumb = (AppCompatImageView) itemView.findViewById(R.id.img_thumb);
            AppCompatImageView imgClose = (AppCompatImageView) itemView.findViewById(R.id.img_close);

            this.messageText = (EmoticonTextView) itemView.findViewById(R.id.txt_msg);
        }
    }

    /**
     * Received text bubble with the same views as RightTextViewHolder, minus the status label.
     */
    public static class LeftTextViewHolder extends RecyclerView.ViewHolder {
        private EmoticonTextView messageText;
        private CustomTextView timeText;
        private RelativeLayout background, redirectLayout;
        private LinearLayoutCompat rootPanel;
        private CustomTextView redirectName;
        private EmoticonTextView redirectContent;
        private AppCompatImageView redirectThumb;


        public LeftTextViewHolder(View itemView) {
            super(itemView);
            this.rootPanel = (LinearLayoutCompat) itemView.findViewById(R.id.root_panel);
            this.messageText = (EmoticonTextView) itemView.findViewById(R.id.txt_msg);
            this.timeText = (CustomTextView) itemView.findViewById(R.id.time_text);
            this.background = (RelativeLayout) itemView.findViewById(R.id.ll_background);
            this.redirectLayout = (RelativeLayout) itemView.findViewById(R.id.ll_redirect);
            this.redirectName = (CustomTextView) itemView.findViewById(R.id.tv_name);
            this.redirectContent = (EmoticonTextView) itemView.findViewById(R.id.tv_content);
            this.redirectThumb = (AppCompatImageView) itemView.findViewById(R.id.img_thumb);
            AppCompatImageView imgClose = (AppCompatImageView) itemView.findViewById(R.id.img_close);

        }
    }

    /**
     * Received photo views: the image, the loader ring, the transfer ring and its layout, a size
     * label, a caption and the redirect views. There is no retry layout or status label.
     */
    public static class LeftPhotoViewHolder extends RecyclerView.ViewHolder {
        private LinearLayoutCompat rootPanel;
        private AppCompatImageView attribution;
        private AppCompatImageView photoView;
        private CustomTextView timeText;
        private CircularProgressBar downloadProgress, progress;
        private LinearLayoutCompat progressLayout;
        private CustomTextView sizeText;
        private EmoticonTextView messageText;
        private RelativeLayout redirectLayout;
        private CustomTextView redirectName;
        private EmoticonTextView redirectContent;
        private AppCompatImageView redirectThumb;

        public LeftPhotoViewHolder(View itemView) {
            super(itemView);
            this.rootPanel = (LinearLayoutCompat) itemView.findViewById(R.id.root_panel);
            this.photoView = (AppCompatImageView) itemView.findViewById(R.id.photoView);
            this.timeText = (CustomTextView) itemView.findViewById(R.id.time_text);
            this.downloadProgress = (CircularProgressBar) itemView.findViewById(R.id.progress_download);
            this.progress = (CircularProgressBar) itemView.findViewById(R.id.progress);
            this.progressLayout = (LinearLayoutCompat) itemView.findViewById(R.id.ll_progress);
            this.sizeText = (CustomTextView) itemView.findViewById(R.id.size_text);
            this.attribution = (AppCompatImageView) itemView.findViewById(R.id.attribution);
            RelativeLayout background = (RelativeLayout) itemView.findViewById(R.id.ll_background);
            this.redirectLayout = (RelativeLayout) itemView.findViewById(R.id.ll_redirect);
            this.redirectName = (CustomTextView) itemView.findViewById(R.id.tv_name);
            this.redirectContent = (EmoticonTextView) itemView.findViewById(R.id.tv_content);
            this.redirectThumb = (AppCompatImageView) itemView.findViewById(R.id.img_thumb);
            AppCompatImageView imgClose = (AppCompatImageView) itemView.findViewById(R.id.img_close);
            this.messageText = (EmoticonTextView) itemView.findViewById(R.id.txt_msg);

        }
    }

    /**
     * playButton serves as the play, download and error button in turn. videoThumbnail is both the
     * thumbnail target and the shared-element view handed to openMediaViewer.
     */
    public static class RightVideoViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView timeText, statusText, sizeText;
        FloatingActionButton playButton;
        private CircularProgressBar downloadProgress, progress;
        private AppCompatImageView videoThumbnail;
        LinearLayoutCompat progressLayout, retryLayout;
        private LinearLayoutCompat rootPanel;
        private RelativeLayout redirectLayout;
        private CustomTextView redirectName;
        private EmoticonTextView redirectContent;
        private AppCompatImageView redirectThumb;
        private EmoticonTextView messageText;

        public RightVideoViewHolder(View itemView) {
            super(itemView);
            this.rootPanel = (LinearLayoutCompat) itemView.findViewById(R.id.root_panel);
            this.timeText = (CustomTextView) itemView.findViewById(R.id.time_text);
            this.statusText = (CustomTextView) itemView.findViewById(R.id.tv_status);
            this.playButton = (FloatingActionButton) itemView.findViewById(R.id.play_btn);
            this.downloadProgress = (CircularProgressBar) itemView.findViewById(R.id.progress_download);
            this.progress = (CircularProgressBar) itemView.findViewById(R.id.progress);
            this.videoThumbnail = (AppCompatImageView) itemView.findViewById(R.id.vv_video_thumbnail);
            this.retryLayout = (LinearLayoutCompat) itemView.findViewById(R.id.ll_retry);
            this.progressLayout = (LinearLayoutCompat) itemView.findViewById(R.id.ll_progress);
            this.sizeText = (CustomTextView) itemView.findViewById(R.id.size_text);
            RelativeLayout background = (RelativeLayout) itemView.findViewById(R.id.ll_background);
            this.redirectLayout = (RelativeLayout) itemView.findViewById(R.id.ll_redirect);
            this.redirectName = (CustomTextView) itemView.findViewById(R.id.tv_name);
            this.redirectContent = (EmoticonTextView) itemView.findViewById(R.id.tv_content);
            this.redirectThumb = (AppCompatImageView) itemView.findViewById(R.id.img_thumb);
            AppCompatImageView imgClose = (AppCompatImageView) itemView.findViewById(R.id.img_close);
            this.messageText = (EmoticonTextView) itemView.findViewById(R.id.txt_msg);
        }
    }

    /**
     * Received video views. Same roles as RightVideoViewHolder, with no status label or retry
     * layout.
     */
    public static class LeftVideoViewHolder extends RecyclerView.ViewHolder {
        private LinearLayoutCompat rootPanel;
        FloatingActionButton playButton;
        private AppCompatImageView videoThumbnail;
        private CustomTextView timeText;
        private CircularProgressBar downloadProgress, progress;

        LinearLayoutCompat progressLayout;
        private CustomTextView sizeText;
        private EmoticonTextView messageText;
        private RelativeLayout redirectLayout;
        private CustomTextView redirectName;
        private EmoticonTextView redirectContent;
        private AppCompatImageView redirectThumb;

        public LeftVideoViewHolder(View itemView) {
            super(itemView);
            this.rootPanel = (LinearLayoutCompat) itemView.findViewById(R.id.root_panel);
            this.timeText = (CustomTextView) itemView.findViewById(R.id.time_text);
            this.playButton = (FloatingActionButton) itemView.findViewById(R.id.play_btn);
            this.downloadProgress = (CircularProgressBar) itemView.findViewById(R.id.progress_download);
            this.progress = (CircularProgressBar) itemView.findViewById(R.id.progress);
            this.videoThumbnail = (AppCompatImageView) itemView.findViewById(R.id.vv_video_thumbnail);
            RelativeLayout background = (RelativeLayout) itemView.findViewById(R.id.ll_background);
            this.redirectLayout = (RelativeLayout) itemView.findViewById(R.id.ll_redirect);
            this.redirectName = (CustomTextView) itemView.findViewById(R.id.tv_name);
            this.progressLayout = (LinearLayoutCompat) itemView.findViewById(R.id.ll_progress);
            this.sizeText = (CustomTextView) itemView.findViewById(R.id.size_text);
            this.redirectContent = (EmoticonTextView) itemView.findViewById(R.id.tv_content);
            this.redirectThumb = (AppCompatImageView) itemView.findViewById(R.id.img_thumb);
            AppCompatImageView imgClose = (AppCompatImageView) itemView.findViewById(R.id.img_close);
            this.messageText = (EmoticonTextView) itemView.findViewById(R.id.txt_msg);

        }
    }

    /**
     * downloadButton serves in turn as upload retry, play/pause, download and error button.
     * seekBar and playbackTime are handed to togglePlayback, which keeps them as the playing row's
     * views.
     */
    public static class RightAudioViewHolder extends RecyclerView.ViewHolder {
        private LinearLayoutCompat rootPanel;
        private AppCompatSeekBar seekBar;
        private CustomTextView timeText, statusText, playbackTime, micText;
        FloatingActionButton downloadButton;
        CircularProgressBar downloadProgress;
        private RelativeLayout redirectLayout;
        private CustomTextView redirectName;
        private EmoticonTextView redirectContent;
        private AppCompatImageView redirectThumb;

        public RightAudioViewHolder(View itemView) {
            super(itemView);
            this.rootPanel = (LinearLayoutCompat) itemView.findViewById(R.id.root_panel);
            this.seekBar = (AppCompatSeekBar) itemView.findViewById(R.id.media_seekbar);
            this.playbackTime = (CustomTextView) itemView.findViewById(R.id.playback_time);
            this.timeText = (CustomTextView) itemView.findViewById(R.id.time_text);
            this.statusText = (CustomTextView) itemView.findViewById(R.id.tv_status);
            this.micText = (CustomTextView) itemView.findViewById(R.id.tv_mic);
            this.downloadButton = (FloatingActionButton) itemView.findViewById(R.id.download_btn);
            this.downloadProgress = (CircularProgressBar) itemView.findViewById(R.id.progress_download);
            RelativeLayout background = (RelativeLayout) itemView.findViewById(R.id.ll_background);
            this.redirectLayout = (RelativeLayout) itemView.findViewById(R.id.ll_redirect);
            this.redirectName = (CustomTextView) itemView.findViewById(R.id.tv_name);
            this.redirectContent = (EmoticonTextView) itemView.findViewById(R.id.tv_content);
            this.redirectThumb = (AppCompatImageView) itemView.findViewById(R.id.img_thumb);
            AppCompatImageView imgClose = (AppCompatImageView) itemView.findViewById(R.id.img_close);

        }
    }

    /**
     * Received audio views. Same roles as RightAudioViewHolder, with no microphone label;
     * statusText gets only the icon font.
     */
    public static class LeftAudioViewHolder extends RecyclerView.ViewHolder {
        private LinearLayoutCompat rootPanel;
        private AppCompatSeekBar seekBar;
        private CustomTextView playbackTime, timeText, statusText;
        FloatingActionButton downloadButton;
        CircularProgressBar downloadProgress;
        private RelativeLayout redirectLayout;
        private CustomTextView redirectName;
        private EmoticonTextView redirectContent;
        private AppCompatImageView redirectThumb;


        public LeftAudioViewHolder(View itemView) {
            super(itemView);
            this.rootPanel = (LinearLayoutCompat) itemView.findViewById(R.id.root_panel);
            this.seekBar = (AppCompatSeekBar) itemView.findViewById(R.id.media_seekbar);
            this.playbackTime = (CustomTextView) itemView.findViewById(R.id.playback_time);
            this.timeText = (CustomTextView) itemView.findViewById(R.id.time_text);
            this.statusText = (CustomTextView) itemView.findViewById(R.id.tv_status);
            this.downloadButton = (FloatingActionButton) itemView.findViewById(R.id.download_btn);
            this.downloadProgress = (CircularProgressBar) itemView.findViewById(R.id.progress_download);
            RelativeLayout background = (RelativeLayout) itemView.findViewById(R.id.ll_background);
            this.redirectLayout = (RelativeLayout) itemView.findViewById(R.id.ll_redirect);
            this.redirectName = (CustomTextView) itemView.findViewById(R.id.tv_name);
            this.redirectContent = (EmoticonTextView) itemView.findViewById(R.id.tv_content);
            this.redirectThumb = (AppCompatImageView) itemView.findViewById(R.id.img_thumb);
            AppCompatImageView imgClose = (AppCompatImageView) itemView.findViewById(R.id.img_close);

        }
    }

    /**
     * actionButton serves as upload retry, download or error button, and documentContainer is the
     * tap target that opens the file through the listener. fileSize, documentName, documentFormat
     * and documentIcon are filled by bindRightFileInfo and the bind steps.
     */
    public static class RightDocumentViewHolder extends RecyclerView.ViewHolder {

        private CustomTextView timeText, statusText;
        FloatingActionButton actionButton;
        CircularProgressBar downloadProgress;
        private AppCompatImageView documentIcon;
        private CustomTextView documentName, documentFormat;
        private LinearLayoutCompat documentContainer, rootPanel;
        private CustomTextView fileSize;
        private RelativeLayout redirectLayout;
        private CustomTextView redirectName;
        private EmoticonTextView redirectContent;
        private AppCompatImageView redirectThumb;

        public RightDocumentViewHolder(View itemView) {
            super(itemView);
            this.rootPanel = (LinearLayoutCompat) itemView.findViewById(R.id.root_panel);
            this.timeText = (CustomTextView) itemView.findViewById(R.id.time_text);
            this.statusText = (CustomTextView) itemView.findViewById(R.id.tv_status);
            this.actionButton = (FloatingActionButton) itemView.findViewById(R.id.btn_action);
            this.downloadProgress = (CircularProgressBar) itemView.findViewById(R.id.progress_download);
            this.documentIcon = (AppCompatImageView) itemView.findViewById(R.id.document_icon);
            this.documentName = (CustomTextView) itemView.findViewById(R.id.documents_name);
            this.documentFormat = (CustomTextView) itemView.findViewById(R.id.document_format);
            this.documentContainer = (LinearLayoutCompat) itemView.findViewById(R.id.document_container);
            this.fileSize = (CustomTextView) itemView.findViewById(R.id.file_size_tv);
            RelativeLayout background = (RelativeLayout) itemView.findViewById(R.id.ll_background);
            this.redirectLayout = (RelativeLayout) itemView.findViewById(R.id.ll_redirect);
            this.redirectName = (CustomTextView) itemView.findViewById(R.id.tv_name);
            this.redirectContent = (EmoticonTextView) itemView.findViewById(R.id.tv_content);
            this.redirectThumb = (AppCompatImageView) itemView.findViewById(R.id.img_thumb);
            AppCompatImageView imgClose = (AppCompatImageView) itemView.findViewById(R.id.img_close);

        }
    }

    /**
     * Received document views, filled by bindLeftDocument and bindFileInfo. actionButton serves as
     * download, retry or error button.
     */
    public static class LeftDocumentViewHolder extends RecyclerView.ViewHolder {

        private LinearLayoutCompat rootPanel;
        private CustomTextView timeText;
        FloatingActionButton actionButton;
        CircularProgressBar downloadProgress;
        private AppCompatImageView documentIcon;
        private CustomTextView documentName, documentFormat;
        private LinearLayoutCompat documentContainer;
        private CustomTextView fileSize;
        private RelativeLayout redirectLayout;
        private CustomTextView redirectName;
        private EmoticonTextView redirectContent;
        private AppCompatImageView redirectThumb;


        public LeftDocumentViewHolder(View itemView) {
            super(itemView);

            this.rootPanel = (LinearLayoutCompat) itemView.findViewById(R.id.root_panel);
            this.timeText = (CustomTextView) itemView.findViewById(R.id.time_text);
            this.actionButton = (FloatingActionButton) itemView.findViewById(R.id.btn_action);
            this.downloadProgress = (CircularProgressBar) itemView.findViewById(R.id.progress_download);
            this.documentIcon = (AppCompatImageView) itemView.findViewById(R.id.document_icon);
            this.documentName = (CustomTextView) itemView.findViewById(R.id.documents_name);
            this.documentFormat = (CustomTextView) itemView.findViewById(R.id.document_format);
            this.documentContainer = (LinearLayoutCompat) itemView.findViewById(R.id.document_container);
            this.fileSize = (CustomTextView) itemView.findViewById(R.id.file_size_tv);
            RelativeLayout background = (RelativeLayout) itemView.findViewById(R.id.ll_background);
            this.redirectLayout = (RelativeLayout) itemView.findViewById(R.id.ll_redirect);
            this.redirectName = (CustomTextView) itemView.findViewById(R.id.tv_name);
            this.redirectContent = (EmoticonTextView) itemView.findViewById(R.id.tv_content);
            this.redirectThumb = (AppCompatImageView) itemView.findViewById(R.id.img_thumb);
            AppCompatImageView imgClose = (AppCompatImageView) itemView.findViewById(R.id.img_close);

        }
    }

    /**
     * Sent sticker views: the image, a loader ring, a time label, a status label and the redirect
     * views.
     */
    public static class RightStickerViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView photoView;
        private CustomTextView timeText, statusText;
        private CircularProgressBar progress;
        private LinearLayoutCompat rootPanel;
        private RelativeLayout redirectLayout;
        private CustomTextView redirectName;
        private EmoticonTextView redirectContent;
        private AppCompatImageView redirectThumb;

        public RightStickerViewHolder(View itemView) {
            super(itemView);
            this.rootPanel = (LinearLayoutCompat) itemView.findViewById(R.id.root_panel);
            this.photoView = (AppCompatImageView) itemView.findViewById(R.id.photoView);
            this.timeText = (CustomTextView) itemView.findViewById(R.id.time_text);
            this.statusText = (CustomTextView) itemView.findViewById(R.id.tv_status);
            this.progress = (CircularProgressBar) itemView.findViewById(R.id.progress);
            RelativeLayout background = (RelativeLayout) itemView.findViewById(R.id.ll_background);
            this.redirectLayout = (RelativeLayout) itemView.findViewById(R.id.ll_redirect);
            this.redirectName = (CustomTextView) itemView.findViewById(R.id.tv_name);
            this.redirectContent = (EmoticonTextView) itemView.findViewById(R.id.tv_content);
            this.redirectThumb = (AppCompatImageView) itemView.findViewById(R.id.img_thumb);
            AppCompatImageView imgClose = (AppCompatImageView) itemView.findViewById(R.id.img_close);

        }
    }

    /**
     * Received sticker views: the same as the sent ones without a status label.
     */
    public static class LeftStickerViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView photoView;
        private CustomTextView timeText;
        private CircularProgressBar progress;
        private LinearLayoutCompat rootPanel;
        private RelativeLayout redirectLayout;
        private CustomTextView redirectName;
        private EmoticonTextView redirectContent;
        private AppCompatImageView redirectThumb;

        public LeftStickerViewHolder(View itemView) {
            super(itemView);
            this.rootPanel = (LinearLayoutCompat) itemView.findViewById(R.id.root_panel);
            this.photoView = (AppCompatImageView) itemView.findViewById(R.id.photoView);
            this.timeText = (CustomTextView) itemView.findViewById(R.id.time_text);
            this.progress = (CircularProgressBar) itemView.findViewById(R.id.progress);
            RelativeLayout background = (RelativeLayout) itemView.findViewById(R.id.ll_background);
            this.redirectLayout = (RelativeLayout) itemView.findViewById(R.id.ll_redirect);
            this.redirectName = (CustomTextView) itemView.findViewById(R.id.tv_name);
            this.redirectContent = (EmoticonTextView) itemView.findViewById(R.id.tv_content);
            this.redirectThumb = (AppCompatImageView) itemView.findViewById(R.id.img_thumb);
            AppCompatImageView imgClose = (AppCompatImageView) itemView.findViewById(R.id.img_close);

        }
    }

    /**
     * Records a download request and then starts the downloader. The Download gets the message
     * key, the source URL as its url, the message format as its type and the chosen file name. The
     * method is static and uses the adapter only to reach its DataStore.
     */
    public static void saveDownload(ChatAdapter adapter, String key, String format, String fileName, String path) {
        Download download = new Download();
        download.setKey(key);
        download.setUrl(path);
        download.setType(format);
        download.setName(fileName);

        adapter.database.saveDownload(download);
        WITHU.startDownloader();
    }

    public static void togglePlayback(ChatAdapter adapter, final int position, String path, final AppCompatSeekBar seekBar, final CustomTextView timeText, final FloatingActionButton playButton) {
        // In selection mode every playback tap is ignored.
        if (adapter.selectedContents == null || adapter.selectedContents.isEmpty()) {
            try {
                // A matching position with a live player means this row's clip is loaded, so the
                // tap only pauses or resumes.
                if (adapter.playingPosition == position && adapter.mediaPlayer != null) {
                    if (adapter.mediaPlayer.isPlaying()) {
                        // Pause the music
                        if (adapter.seekBar != null && adapter.timeText != null && adapter.playButton != null) {
                            adapter.playButton.setImageResource(R.drawable.ic_play_circle_outline);
                        }
                        if (adapter.mediaPlayer != null) {
                            adapter.mediaPlayer.pause();
                        }
                        if (adapter.playbackHandler != null) {
                            // Dropping the pending posts stops the progress updater while paused.
                            adapter.playbackHandler.removeCallbacksAndMessages(null);
                        }
                    } else {
                        // Resume the paused audio
                        if (adapter.mediaPlayer != null) {
                            adapter.mediaPlayer.start();
                        }
                        // The updater is restarted only if the playing row's views are still
                        // stored; a new Handler replaces the previous one.
                        if (adapter.seekBar != null && adapter.timeText != null && adapter.playButton != null) {
                            adapter.playButton.setImageResource(R.drawable.ic_pause_circle_outline);
                            final AppCompatSeekBar seekBarF = adapter.seekBar;
                            final CustomTextView timeTextF = adapter.timeText;

                            adapter.playbackHandler = new Handler();
                            // The first update runs 100 ms after resuming.
                            adapter.playbackHandler.postDelayed(new PlaybackProgressUpdater(adapter, seekBarF, timeTextF), 100);
                        }
                    }
                    // Returning here keeps a same-row tap from falling through to stopPlayback and
                    // a restart from the beginning.
                    return;
                }

                // If a different audio is selected, reset
                adapter.stopPlayback();

                // Prepare a new audio
                if (adapter.mediaPlayer == null) {
                    // onDetachedFromRecyclerView releases and nulls the player, so a new one is
                    // created on the next play.
                    adapter.mediaPlayer = new MediaPlayer();
                }
                // stopPlayback has reset the player to the idle state, where setDataSource is
                // accepted. prepare() is the synchronous form and blocks the calling thread until
                // the clip is ready.
                adapter.mediaPlayer.setDataSource(path);
                adapter.mediaPlayer.prepare();
                adapter.mediaPlayer.start();

                // Position and views are stored only after start succeeds, so a failed prepare
                // leaves playingPosition at -1 from stopPlayback.
                adapter.playingPosition = position;
                playButton.setImageResource(R.drawable.ic_pause_circle_outline);

                // The seek bar range is the clip duration in milliseconds, so bar progress and
                // player position share one unit.
                seekBar.setMax(adapter.mediaPlayer.getDuration());
                seekBar.setProgress(0);
                adapter.playbackHandler = new Handler();
                // The first progress update runs 100 ms after start.
                adapter.playbackHandler.postDelayed(new PlaybackProgressUpdater(adapter, seekBar, timeText), 100);

                // Seek and completion listeners are attached on each fresh start and receive the
                // adapter, through which they reach the shared player and views.
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(adapter));

                adapter.mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(adapter));

                // Stored last so that the next stopPlayback resets this row's button, label and
                // bar.
                adapter.seekBar = seekBar;
                adapter.playButton = playButton;
                adapter.timeText = timeText;

            } catch (IOException e) {
                // The IOException that setDataSource or prepare raise for an unreadable path is
                // only printed, and the row stays stopped.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the shared playback state to idle. It resets the previous row's button, label and
     * bar, stops and resets the player so it can take a new source, clears the stored views, sets
     * playingPosition to -1 and drops pending progress updates.
     */
    public final void stopPlayback() {
        // The three views are stored together, so the reset runs only when all of them are
        // present.
        if (seekBar != null && timeText != null && playButton != null) {
            playButton.setImageResource(R.drawable.ic_play_circle_outline);
            timeText.setText("00:00");
            seekBar.setProgress(0);
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            // reset returns the player to the idle state, the one in which togglePlayback can set
            // the next data source.
            mediaPlayer.reset();
        }
        seekBar = null;
        playButton = null;
        timeText = null;
        playingPosition = -1;
        if (playbackHandler != null) {
            // Removes every pending updater post so no tick reaches views that have just been
            // cleared.
            playbackHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Opens SlideMediaActivity for one message with a shared-element transition named "media" from
     * the tapped image. It does nothing for a null Content, a key MediaFiles.isValidString
     * rejects, a null or finishing activity, or a null view.
     */
    public static void openMediaViewer(ChatAdapter adapter, AppCompatImageView imageView, Content content) {
        if (content != null && MediaFiles.isValidString(content.getKey())) {
            if (adapter.activity != null && !adapter.activity.isFinishing() && imageView != null) {
                Intent intent = new Intent(adapter.activity, SlideMediaActivity.class);
                // The whole Content goes into the intent extras under "content", so the viewer
                // receives the message itself rather than a key to look up.
                intent.putExtra("content", content);
                ActivityOptionsCompat options =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(adapter.activity, imageView,
                                "media");
                // The transition options bundle animates the tapped image into the viewer.
                adapter.activity.startActivity(intent, options.toBundle());
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // When the list lets go of the adapter, the player is stopped and released and pending
        // progress posts are removed, so no updater keeps touching views afterwards.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Nulling the released player makes togglePlayback build a new one if the adapter is
            // attached again.
            mediaPlayer = null;
        }
        if (playbackHandler != null) {
            playbackHandler.removeCallbacksAndMessages(null);
        }
        // The superclass call comes after the adapter's own cleanup.
        super.onDetachedFromRecyclerView(recyclerView);
    }
}
