package com.alravio.withu.ui.activities;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.alravio.withu.R;
import com.alravio.withu.application.WITHU;
import com.alravio.withu.model.Content;
import com.alravio.withu.model.EventIntent;
import com.alravio.withu.model.RecordingItem;
import com.alravio.withu.model.User;
import com.alravio.withu.modules.emoticongifkeyboard.gifs.Gif;
import com.alravio.withu.modules.emoticongifkeyboard.gifs.GifService;
import com.alravio.withu.modules.emoticongifkeyboard.widget.EmoticonEditText;
import com.alravio.withu.modules.filepicker.FilePickerActivity;
import com.alravio.withu.modules.recentPhotos.RecentPhotoViewRail;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapters.AppUtils;
import app.adapters.ChatAdapter;
import app.adapters.IconSpinnerAdapter;
import app.callback.ChatMenuListener;
import app.callbacks.ContentSelectionListener;
import app.chat.ui.ChatInputPanel;
import app.dialog.ChatTopMenuDialog;
import app.dialog.ExpirationDialog;
import app.emoticon.MediaFiles;
import app.permissions.PermissionRequest;
import app.store.DataStore;
import app.ui.AppPrefs;
import app.ui.listeners.ChatCameraListener;
import app.ui.listeners.ChatClickListener;
import app.ui.listeners.ChatEditorActionListener;
import app.ui.listeners.ChatKeyboardToggleListener;
import app.ui.listeners.ChatPermissionCallback;
import app.ui.listeners.ChatPermissionClickListener;
import app.ui.listeners.ChatRefreshResultCallback;
import app.ui.listeners.ChatResultCallback2;
import app.ui.listeners.ChatScrollRunnable;
import app.ui.listeners.ChatToolbarClickListener;
import app.ui.listeners.GifResultCallback;
import app.ui.listeners.LastSeenListener;
import app.ui.listeners.PermissionResultConsumer;
import app.ui.listeners.TypingListener;
import helpers.IdGenerator;
import chat.ChatViewHolder;
import com.alravio.withu.modules.emoticongifkeyboard.stickers.Sticker;
import listener.StickerSelectListener;
import androidx.loader.app.LoaderManager;

/**
 * The couple's chat: messages from the local store, sending text, voice, media, documents, GIFs
 * and stickers through the Uploader, the partner's last-seen and typing status, and the top menu
 * (search, by date, media, wallpaper, favourites, disappearing messages).
 */
public class ChatActivity extends BaseActivity implements ChatInputPanel.ChatHost, ContentSelectionListener, ChatMenuListener,
        ChatViewHolder.Listener, StickerSelectListener {

    /** Messages are read from the store a page at a time. */
    public static final int PAGE_SIZE = 50;
    public static int defaultPosition = 0;

    public AppCompatActivity hostActivity;
    public View rootView;
    public ImageView wallpaperView;
    public TextView userStatusView;
    public RecyclerView recyclerView;
    public ChatAdapter adapter;
    public final List<Content> messages = new ArrayList<>();
    public final List<Content> contentList = messages;
    public final List<Content> selectedContents = new ArrayList<>();
    public ActionMode actionMode;
    public ClipData clipData;
    public Content highlightedContent, replyingTo, replyContent;

    public String userEmail;
    public User currentUser2;
    public int userPosition;
    public DataStore contentRepository;

    public EmoticonEditText messageEditText;
    public ChatInputPanel recordView;
    public ChatViewHolder emojiPanel;
    public RecentPhotoViewRail recentPhotoRail;
    public LoaderManager loaderManager;

    public MediaRecorder mediaRecorder;
    public File recordingFile;
    public RecordingItem recordingItem;
    public long recordStartTime;
    public boolean isRecording;

    public ActivityResultLauncher<Intent> docPickLauncher, mediaLauncher, gifLauncher, refreshLauncher;
    /** The archives the document picker offers under "ZIP", beside the document types. */
    public String[] zipExtensions = {"zip", "rar"};
    public boolean isWallpaperPicking;
    public IconSpinnerAdapter wallpaperAdapter;

    /** 1 while the partner is online (typing shown), 2 when last seen a while ago. */
    public int defaultType;
    /** The partner's "last seen" line, shown again when typing stops. */
    public String draftText;
    public long expirationSeconds;
    public Handler handler = new Handler(Looper.getMainLooper());
    public ListenerRegistration lastSeenRegistration, typingRegistration;
    public boolean typingSent;
    /** True while the history this empty chat asked the server for is being restored. */
    public boolean fetchingServerChats;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved theme (-1: AppTheme) before the layout inflates, as the other screens do.
        int theme = AppPrefs.getIntPref("theme");
        setTheme(theme == -1 ? R.style.AppTheme : AppPrefs.themeStyles[theme]);
        setContentView(R.layout.activity_chat);
        hostActivity = this;
        contentRepository = DataStore.getInstance();
        userEmail = AppPrefs.getStringPrefOrNull("mineEmail");
        userPosition = AppPrefs.getIntPref("myPosition");
        currentUser2 = contentRepository.getUserByEmail(userEmail);
        expirationSeconds = AppPrefs.getLongPref("chat_expiration_seconds");

        rootView = findViewById(R.id.root_layout);
        wallpaperView = findViewById(R.id.iv_wallpaper);
        userStatusView = findViewById(R.id.tv_user_status);
        TextView nameView = findViewById(R.id.tv_user_name);
        nameView.setText(contentRepository.getDisplayName(AppPrefs.getStringPrefOrNull("partnerEmail")));
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.iv_menu).setOnClickListener(v -> new ChatTopMenuDialog(this, this).show());
        findViewById(R.id.toolbar).setOnClickListener(new ChatToolbarClickListener(this));

        recyclerView = findViewById(R.id.rv_chat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChatAdapter(selectedContents, messages, this, this, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (dy < 0 && layoutManager.findFirstVisibleItemPosition() == 0) loadOlderMessages();
            }
        });
        recyclerView.addOnItemTouchListener(new app.adapters.RecyclerGestureListener(this, recyclerView, new app.ui.listeners.ChatSelectionCallback(this)));

        messageEditText = findViewById(R.id.et_message);
        messageEditText.setOnEditorActionListener(new ChatEditorActionListener(this));
        // "Enter sends": a single-line field, so the keyboard's Enter key is its Send action.
        if (AppPrefs.getBooleanPref("is_Enter_Send")) messageEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) { sendTypingState(s.length() > 0); }
        });
        findViewById(R.id.btn_send).setOnClickListener(new ChatClickListener(this));
        findViewById(R.id.btn_emoji).setOnClickListener(new ChatKeyboardToggleListener(this));
        findViewById(R.id.btn_camera).setOnClickListener(new ChatCameraListener(this));
        findViewById(R.id.btn_attach).setOnClickListener(new ChatPermissionClickListener(this));
        findViewById(R.id.btn_document).setOnClickListener(v -> new PermissionRequest(this)
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE).request(new ChatPermissionCallback(this, 0)));
        findViewById(R.id.btn_mic).setOnClickListener(v -> toggleRecording());

        recentPhotoRail = findViewById(R.id.recent_photo_rail);
        recentPhotoRail.setListener(new ChatPhotoListener(this));
        loaderManager = LoaderManager.getInstance(this);
        recordView = new ChatInputPanel();
        recordView.host = this;
        recordView.uiHandler = handler;
        recordView.messageInput = messageEditText;
        recordView.photoRail = recentPhotoRail;
        recordView.revealView = findViewById(R.id.reveal_view);
        recordView.iconView = findViewById(R.id.btn_emoji);
        recordView.closeButton = findViewById(R.id.btn_close_reveal);
        recordView.closeButton.setOnClickListener(v -> recordView.toggleRevealView());
        recordView.micButton = recordView.voiceButton = findViewById(R.id.btn_mic);
        recordView.timerText = findViewById(R.id.tv_record_timer);
        recordView.hintView = findViewById(R.id.record_hint);
        recordView.statusView = findViewById(R.id.record_status);
        recordView.waveView = findViewById(R.id.record_wave);
        recordView.pauseView = findViewById(R.id.record_pause_view);
        recordView.pauseButton = findViewById(R.id.btn_record_pause);
        recordView.cancelButton = findViewById(R.id.btn_record_cancel);
        recordView.lockButton = findViewById(R.id.btn_record_lock);
        recordView.stopButton = findViewById(R.id.btn_record_stop);
        emojiPanel = new ChatViewHolder();
        emojiPanel.gifListener = new ChatViewHolder.GifListener() {
            /** The GIF service's GIFs, newest first. */
            @Override
            public List<Gif> gifs() {
                return GifService.gifs();
            }

            /** The GIF is previewed full screen; its send button returns the link to GifResultCallback. */
            @Override
            public void onGifSelected(Gif gif) {
                gifLauncher.launch(new Intent(ChatActivity.this, FullViewerActivity.class).putExtra("media_link", gif.url));
            }
        };

        docPickLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ChatResultCallback2(this));
        mediaLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ChatResultCallback2(this));
        gifLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new GifResultCallback(this));
        refreshLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ChatRefreshResultCallback(this));
        wallpaperAdapter = new IconSpinnerAdapter(this, getResources().getStringArray(R.array.options_wallpaper),
                new Integer[]{R.string.image_icon, R.string.gallery_icon, R.string.border_heart, R.string.trash_icon});

        EventBus.getDefault().register(this);
        loadOlderMessages();
        restoreHistory();
        ArrayList<Uri> shared = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (shared != null && !shared.isEmpty()) shareUris(shared);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the chat is on screen, NotificationParserWorker stores new messages without a notification.
        AppPrefs.putBooleanPref("chat_activity_visible", true);
        setupPresence();
        String partnerUid = AppPrefs.getStringPrefOrNull("partner_USER_ID");
        String roomKey = AppPrefs.getStringPrefOrNull("coupleRoomKey");
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        if (MediaFiles.isValidString(partnerUid))
            lastSeenRegistration = db.collection("status").document(partnerUid).addSnapshotListener(new LastSeenListener(this)::onEvent);
        if (MediaFiles.isValidString(roomKey))
            typingRegistration = db.collection("couples").document(roomKey).addSnapshotListener(new TypingListener(this)::onEvent);
        markAsRead();
        applyWallpaper();
    }

    /** Shows the saved wallpaper: the default picture, a picked one, none, or the chosen colour. */
    public void applyWallpaper() {
        String wallpaper = AppPrefs.getStringPrefOrNull("chat_wallpaper");
        int colour = AppPrefs.getIntPref("chat_colour");
        boolean isDefault = "default_wallpaper".equalsIgnoreCase(wallpaper);
        if ("no_wallpaper".equalsIgnoreCase(wallpaper) || wallpaper == null && colour != -1) {
            wallpaperView.setVisibility(View.GONE);
            rootView.setBackgroundColor(wallpaper == null ? colour : getColor(R.color.no_wallpaper));
        } else if (isDefault || wallpaper != null && new File(wallpaper).exists()) {
            wallpaperView.setVisibility(View.VISIBLE);
            Object picture = !isDefault ? new File(wallpaper)
                    : AppPrefs.getIntPref("theme") == 16 ? R.drawable.wallpaper_grey : R.drawable.default_wallpaper;
            IdGenerator.glideWith(WITHU.getInstance()).load(picture).override(480, 800)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).into(wallpaperView);
        }
    }

    /**
     * The wallpaper picker (ChatWallpaperListener) returns the picked picture under 233; the
     * document picker (ChatPermissionCallback) its files under 234: each within the size limit is sent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 234 && resultCode == RESULT_OK && data != null) {
            ArrayList<Content> picked = new ArrayList<>();
            for (String path : data.getStringArrayListExtra(FilePickerActivity.KEY_SELECTED_DOCS))
                if (MediaFiles.checkFileSizeLimit(this, path, 2)) picked.add(newContent(14, path));
            handleMediaSelection(this, data.putParcelableArrayListExtra("media_list", picked));
        }
        if (requestCode == filepicker.ImagePickerBuilder.REQUEST_CODE_PHOTO && resultCode == RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (paths != null && !paths.isEmpty()) {
                AppPrefs.putStringPref("chat_wallpaper", paths.get(0));
                applyWallpaper();
            }
            isWallpaperPicking = false;
        }
    }

    @Override
    public void onPause() {
        AppPrefs.putBooleanPref("chat_activity_visible", false);
        sendTypingState(false);
        if (lastSeenRegistration != null) lastSeenRegistration.remove();
        if (typingRegistration != null) typingRegistration.remove();
        if (isRecording && mediaRecorder != null) stopRecording();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!selectedContents.isEmpty()) {
            clearSelection();
            return;
        }
        setResult(RESULT_OK);
        if (isTaskRoot()) startActivity(new Intent(this, MainActivity.class));
        super.onBackPressed();
    }

    /** The partner's messages on screen count as read: the worker marks them and tells the partner. */
    public void markAsRead() {
        androidx.work.WorkManager.getInstance(this).enqueueUniqueWork("markAsReadWorker",
                androidx.work.ExistingWorkPolicy.REPLACE,
                new androidx.work.OneTimeWorkRequest.Builder(com.alravio.withu.workers.MarkAsReadWorker.class).build());
    }

    /** An empty chat of a paired couple, online, restores its history from the server. */
    public void restoreHistory() {
        if (!messages.isEmpty() || !network.NetworkMonitor.getInstance().isOnline()
                || !app.emoticon.CoupleHelper.isConnected()) return;
        fetchingServerChats = true;
        androidx.work.WorkManager.getInstance(this).beginUniqueWork("restoreContentWorker", androidx.work.ExistingWorkPolicy.REPLACE,
                new androidx.work.OneTimeWorkRequest.Builder(com.alravio.withu.workers.RestoreContentWorker.class)
                        .setInputData(new androidx.work.Data.Builder().putString("restore_type", "full_restore").build())
                        .addTag("restoreContentWorker").build()).enqueue();
    }

    /** Writes this user's typing flag on the couple document, only when it changes. */
    public void sendTypingState(boolean typing) {
        String roomKey = AppPrefs.getStringPrefOrNull("coupleRoomKey");
        if (typing == typingSent || !MediaFiles.isValidString(roomKey) || (userPosition != 1 && userPosition != 2)) return;
        typingSent = typing;
        Map<String, Object> map = new HashMap<>();
        map.put(userPosition == 1 ? "user_one_typing" : "user_two_typing", typing);
        FirebaseFirestore.getInstance().collection("couples").document(roomKey).update(map);
    }

    // ---------------- messages ---------------- //

    /** Sends the typed text (as a reply when one is chosen), then clears the input. */
    public static void sendMessage(ChatActivity a) {
        String text = a.messageEditText.getText() == null ? "" : a.messageEditText.getText().toString().trim();
        if (text.isEmpty()) return;
        Content content = a.newContent(0, text);
        a.postContent(content, true);
        a.contentRepository.saveContent(content, true);
        a.messages.add(content);
        a.notifyItemInsertedAt(a.messages.size() - 1);
        a.scrollToBottom();
        a.messageEditText.setText("");
        a.clearReply();
    }

    public Content newContent(int cType, String text) {
        return new Content(System.currentTimeMillis(), userEmail, cType, text, null, IdGenerator.newId(), null,
                expirationSeconds, replyContent != null ? replyContent.getKey() : null, -1L, "pending");
    }

    /** The media a picker, the camera or the preview screen returned ("media_list" of Content). */
    public static void handleMediaSelection(ChatActivity a, Intent data) {
        if (data == null) return;
        ArrayList<Content> list = data.getParcelableArrayListExtra("media_list");
        if (list == null || list.isEmpty()) return;
        for (Content picked : list) {
            Content content = a.newContent(picked.getCType(), picked.getContent());
            content.setSub_content(picked.getSub_content());
            content.setThumbnail(picked.getThumbnail());
            a.postContent(content, true);
            a.contentRepository.saveContent(content, true);
            a.messages.add(content);
            a.notifyItemInsertedAt(a.messages.size() - 1);
        }
        a.scrollToBottom();
        a.clearReply();
    }

    /** Files shared from another app go through the preview screen first. */
    public void shareUris(List<Uri> uris) {
        sendImageUris(uris);
    }

    public void sendImageUris(List<Uri> uris) {
        Intent intent = new Intent(this, UploadMediaActivity.class);
        intent.putParcelableArrayListExtra("uri_media_list", new ArrayList<>(uris));
        intent.putExtra("from_Chat", true);
        mediaLauncher.launch(intent);
    }

    /** Adds a date row (cType 12) before the first message of a new day. */
    public void addDateSectionIfNeeded(Content content, boolean atEnd) {
        Content neighbour = messages.isEmpty() ? null : messages.get(atEnd ? messages.size() - 1 : 0);
        if (neighbour == null || !sameDay(neighbour.getTimestamp(), content.getTimestamp())) {
            Content header = new Content();
            header.setCType(12);
            header.setTimestamp(content.getTimestamp());
            if (atEnd) {
                messages.add(header);
                notifyItemInsertedAt(messages.size() - 1);
            } else {
                messages.add(0, header);
                notifyItemInsertedAt(0);
            }
        }
    }

    public static boolean sameDay(long first, long second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** A new message gets its date row and starts the Uploader, which sends every pending item. */
    public void postContent(Content content, boolean isNew) {
        addDateSectionIfNeeded(content, true);
        if (isNew) WITHU.startUploader();
    }

    /** Prepends the page of messages older than the oldest one shown. */
    public void loadOlderMessages() {
        long before = System.currentTimeMillis() + 1;
        for (Content c : messages) {
            if (c.getCType() != 12) { before = c.getTimestamp(); break; }
        }
        List<Content> older = contentRepository.getLatestContent(before);
        if (older == null || older.isEmpty()) return;
        older = new ArrayList<>(older.subList(0, Math.min(PAGE_SIZE, older.size())));
        Collections.reverse(older);
        boolean first = messages.isEmpty();
        if (!messages.isEmpty() && messages.get(0).getCType() == 12) messages.remove(0);
        List<Content> page = new ArrayList<>();
        for (Content c : older) {
            if (page.isEmpty() || !sameDay(page.get(page.size() - 1).getTimestamp(), c.getTimestamp())) {
                Content header = new Content();
                header.setCType(12);
                header.setTimestamp(c.getTimestamp());
                page.add(header);
            }
            page.add(c);
        }
        if (!messages.isEmpty() && !sameDay(page.get(page.size() - 1).getTimestamp(), messages.get(0).getTimestamp())) {
            Content header = new Content();
            header.setCType(12);
            header.setTimestamp(messages.get(0).getTimestamp());
            page.add(header);
        }
        messages.addAll(0, page);
        adapter.notifyDataSetChanged();
        if (first) scrollToBottom();
    }

    public static void clearMessages(ChatActivity a) {
        a.messages.clear();
        a.selectedContents.clear();
        a.adapter.notifyDataSetChanged();
    }

    public void refreshContentList() {
        adapter.notifyDataSetChanged();
    }

    public void notifyItemInsertedAt(int index) {
        adapter.notifyItemInserted(index);
    }

    public void notifyItemChangedAt(int index) {
        adapter.notifyItemChanged(index);
    }

    public void scrollToBottom() {
        if (!messages.isEmpty()) recyclerView.scrollToPosition(messages.size() - 1);
    }

    public void scrollToPosition(int index) {
        if (index >= 0 && index < messages.size()) recyclerView.scrollToPosition(index);
    }

    public void clearReply() {
        replyContent = null;
        replyingTo = null;
        findViewById(R.id.reply_container).setVisibility(View.GONE);
    }

    public void clearSelection() {
        for (Content c : selectedContents) c.setSelected(false);
        selectedContents.clear();
        if (actionMode != null) actionMode.finish();
        actionMode = null;
        adapter.notifyDataSetChanged();
    }

    public void closeAttachmentPanel() {
        recordView.dismissReveal();
        if (emojiPanel.view != null) emojiPanel.view.setVisibility(View.GONE);
    }

    public void enqueueStickerFetch() {
        androidx.work.WorkManager.getInstance(this).beginUniqueWork("stickerFetchWorker",
                androidx.work.ExistingWorkPolicy.REPLACE,
                new androidx.work.OneTimeWorkRequest.Builder(com.alravio.withu.workers.StickerFetchWorker.class)
                        .addTag("stickerFetchWorker").build()).enqueue();
    }

    /** An emoji from the emoji panel goes into the message field at the cursor. */
    @Override
    public void onEmojiSelected(String emoji) {
        messageEditText.getText().insert(Math.max(messageEditText.getSelectionStart(), 0), emoji);
    }

    /**
     * A sticker from the panel's sticker picker is sent as a sticker message (cType 17, its URL).
     * Its send time is stored as its lastUsed, by which the picker's "recent" page lists it.
     */
    @Override
    public void onStickerSelected(Sticker sticker) {
        sticker.setLastUsed(System.currentTimeMillis());
        contentRepository.saveSticker(sticker);
        Content picked = new Content();
        picked.setCType(17);
        picked.setContent(sticker.getStickerUrl());
        handleMediaSelection(this, new Intent().putParcelableArrayListExtra("media_list", new ArrayList<>(Collections.singletonList(picked))));
    }

    // ---------------- voice ---------------- //

    public void toggleRecording() {
        if (mediaRecorder != null && recordingFile != null && recordStartTime > 0) {
            recordView.setMode(3);
        } else {
            new PermissionRequest(this).withPermissions(Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE).request(new ChatPermissionCallback(this, 1));
        }
    }

    /** Stops the recorder and keeps what was recorded as the item the panel sends. */
    public void stopRecording() {
        if (mediaRecorder == null) return;
        try {
            mediaRecorder.stop();
            if (recordingFile != null && recordingFile.exists()) {
                recordingItem = new RecordingItem();
                recordingItem.setFilePath(recordingFile.getAbsolutePath());
                recordingItem.setName(recordingFile.getName());
                recordingItem.setTime(System.currentTimeMillis());
                recordingItem.setLength((int) (System.currentTimeMillis() - recordStartTime));
            }
        } catch (RuntimeException e) {
            // stop() throws when nothing was captured; the empty file is dropped.
            MediaFiles.deleteRecursively(recordingFile);
            recordingItem = null;
        } finally {
            mediaRecorder.release();
            mediaRecorder = null;
            recordStartTime = 0;
        }
    }

    // ---------------- status ---------------- //

    public static void updateTypingStatus(ChatActivity a) {
        a.userStatusView.setText(a.getString(R.string.typing));
    }

    public static void clearTypingStatus(ChatActivity a) {
        if (a.defaultType == 1) {
            a.userStatusView.setText(a.getString(R.string.active_now));
        } else if (a.draftText != null) {
            a.userStatusView.setText(a.draftText);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvents(EventIntent eventIntent) {
        if (eventIntent == null || eventIntent.getMessageIntent() == null) return;
        if (fetchingServerChats && (AppUtils.isMessageAction(eventIntent, "com.example.withu.restore")
                || eventIntent.getMessageIntent().getBooleanExtra("fetch_server_chat_complete", false))) {
            // The restore is done: the chat is read again from the store it filled.
            fetchingServerChats = false;
            clearMessages(this);
            loadOlderMessages();
            return;
        }
        if (AppUtils.isMessageAction(eventIntent, "com.example.withu.message.chat")) {
            // NotificationParserWorker's chat_create carries the message itself as "incoming_message".
            Content incoming = eventIntent.getMessageIntent().getParcelableExtra("incoming_message");
            String key = incoming != null ? incoming.getKey() : eventIntent.getMessageIntent().getStringExtra("key");
            Content content = contentRepository.getContentByKey(key);
            if (content != null && !containsKey(key)) {
                addDateSectionIfNeeded(content, true);
                messages.add(content);
                notifyItemInsertedAt(messages.size() - 1);
                scrollToBottom();
                markAsRead();
            }
        } else if (AppUtils.isMessageAction(eventIntent, "com.example.withu.message.chat_delete")
                || AppUtils.isMessageAction(eventIntent, "com.example.withu.message.chat_read")
                || AppUtils.isMessageAction(eventIntent, "com.example.withu.message.chat_receipt")
                || AppUtils.isMessageAction(eventIntent, "com.example.withu.message.chat_edit")
                || AppUtils.isMessageAction(eventIntent, "com.example.withu.message.chat_append")
                || AppUtils.isMessageAction(eventIntent, "com.example.withu.mark.as.read")
                || AppUtils.isMessageAction(eventIntent, "com.example.withu.upload.progress.action")
                || AppUtils.isMessageAction(eventIntent, "com.example.withu.download_complete")) {
            reloadFromStore();
        }
    }

    public boolean containsKey(String key) {
        for (Content c : messages) if (key.equals(c.getKey())) return true;
        return false;
    }

    /** Re-reads the shown messages from the store (after edits, deletions and receipts). */
    public void reloadFromStore() {
        List<Content> fresh = new ArrayList<>();
        for (Content c : messages) {
            if (c.getCType() == 12) { fresh.add(c); continue; }
            Content stored = contentRepository.getContentByKey(c.getKey());
            if (stored != null) fresh.add(stored);
        }
        messages.clear();
        messages.addAll(fresh);
        adapter.notifyDataSetChanged();
    }

    // ---------------- ContentSelectionListener ---------------- //

    @Override
    public void onFileSelected(File file) {
        MediaFiles.openFileExternally(this, file);
    }

    @Override
    public void onScrollToMessage(Content content) {
        int index = messages.indexOf(content);
        if (index >= 0) {
            scrollToPosition(index);
            handler.post(new ChatScrollRunnable(this, index));
        }
    }

    /** Selects or drops a message; the first selected one opens the actions (ChatSelectionCallback). */
    @Override
    public void onLongClickSelected(Content content) {
        // A quote's own long press (null) is left to its row's, which selects the row.
        if (content == null || content.getCType() == 12) return;
        if (!selectedContents.remove(content)) selectedContents.add(content);
        if (selectedContents.isEmpty()) {
            clearSelection();
            return;
        }
        if (actionMode == null) actionMode = startActionMode(new app.ui.listeners.ChatSelectionCallback(this));
        actionMode.setTitle(String.valueOf(selectedContents.size()));
        actionMode.invalidate();
        adapter.notifyDataSetChanged();
    }

    /** Shows the reply bar: the next message sent quotes this one. */
    public void replyTo(Content content) {
        replyContent = content;
        replyingTo = content;
        highlightedContent = content;
        findViewById(R.id.reply_container).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_reply_text)).setText(content.getContent());
    }

    @Override
    public void onRedirectSelected(int index) {
        onScrollToMessage(index >= 0 && index < messages.size() ? messages.get(index) : null);
    }

    // ---------------- top menu ---------------- //

    @Override
    public void onMenuItemClick(long id) {
        if (id == R.id.search_chats) {
            refreshLauncher.launch(new Intent(this, SearchActivity.class));
        } else if (id == R.id.view_date) {
            refreshLauncher.launch(new Intent(this, ChatByDateActivity.class).putExtra("time", System.currentTimeMillis()));
        } else if (id == R.id.ll_media_manager) {
            refreshLauncher.launch(new Intent(this, MediaManagerActivity.class));
        } else if (id == R.id.favourites) {
            refreshLauncher.launch(new Intent(this, StarredActivity.class));
        } else if (id == R.id.change_background) {
            new PermissionRequest(this).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .request(new PermissionResultConsumer(this, 0));
        } else if (id == R.id.dissappear_msg) {
            ExpirationDialog.showExpirationDialog(this, (int) expirationSeconds, seconds -> {
                expirationSeconds = seconds;
                AppPrefs.putLongPref("chat_expiration_seconds", seconds);
            });
        }
    }

    /** Sends the photos tapped on the recent-photos rail to this chat (see ThumbnailClickListener). */
    public static class ChatPhotoListener implements RecentPhotoViewRail.RecentPhotoListener {
        public final ChatActivity chatActivity;

        public ChatPhotoListener(ChatActivity chatActivity) {
            this.chatActivity = chatActivity;
        }
    }
}
