/*
 * Pages through chat media full screen and acts on whichever item is in view. contents,
 * currentIndex and currentContent are the shared state that showItem, loadNewerContents and
 * removeItemAt keep in step with the adapter. Share, download and edit first ask for storage
 * permission and hand off to SlideMediaCallback; delete goes through a confirm dialog and caption
 * edits through an AlertDialog. Items the preview screen returns are saved as pending chat
 * messages, and the uploader is started.
 */
package com.alravio.withu.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alravio.withu.R;
import com.alravio.withu.application.WITHU;
import com.alravio.withu.model.Content;
import com.alravio.withu.model.Download;
import com.alravio.withu.model.EventIntent;
import com.alravio.withu.modules.customviews.CustomEditText;
import com.bumptech.glide.Glide;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.adapters.FullMediaAdapter;
import app.delete.ContentFileResolver;
import app.dialog.GenericDialog;
import app.emoticon.MediaFiles;
import app.handlers.UiActionRunnable;
import app.listeners.ItemClickListener;
import app.permissions.PermissionRequest;
import app.store.DataStore;
import app.ui.AppPrefs;
import app.ui.listeners.DialogDismissListener;
import app.ui.listeners.MediaDeleteConfirmCallback;
import app.ui.listeners.SettingsSlideDialogListener;
import app.ui.listeners.SlideMediaAnimListener;
import app.ui.listeners.SlideMediaCallback;
import helpers.IdGenerator;

/**
 * Full-screen pager over the pictures and videos of the chat. It opens on the "content" extra,
 * shown first in mediaView (the shared element "media" of the opening animation); the pager
 * beneath then takes the other chat media around it. With the "connection" extra the item is a
 * single profile or search photo: no paging, caption, edit or delete. A tap on the media shows or
 * hides the toolbar and the controls.
 */
public class SlideMediaActivity extends AppCompatActivity implements ItemClickListener, View.OnClickListener {
    public static final int defaultIndex = 0;
    /** Chat media types: images 1/5, videos 2/6, stickers 17/18. */
    private static final int[] MEDIA_TYPES = {1, 5, 2, 6, 17, 18};

    public final AppCompatActivity activityContext = this;
    /**
     * Handed to the adapter at construction; every change to it here is followed by a matching
     * adapter notify call.
     */
    public final List<Content> contents = new ArrayList<>();
    /**
     * -1 until showItem runs; loadNewerContents shifts it when items are put in front.
     */
    public int currentIndex = -1;
    public Content currentContent;
    public TextView captionView;
    /**
     * Null when no coupleRoomKey pref is set, and caption editing is then turned off.
     */
    public CollectionReference memoriesCollection;
    public ViewGroup controlsView;
    public AppCompatImageView mediaView;
    public ProgressBar progressBar;
    public RecyclerView pager;
    public FullMediaAdapter adapter;
    public boolean singleItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_media);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        mediaView = findViewById(R.id.media_view);
        progressBar = findViewById(R.id.progress_bar);
        controlsView = findViewById(R.id.controls_view);
        captionView = findViewById(R.id.tv_caption);
        pager = findViewById(R.id.media_pager);

        // The views are found first, but without a content extra the screen closes before anything
        // is loaded.
        Content content = getIntent().getParcelableExtra("content");
        if (content == null) {
            finish();
            return;
        }
        singleItem = getIntent().getBooleanExtra("connection", false);
        String roomKey = AppPrefs.getStringPrefOrNull("coupleRoomKey");
        if (MediaFiles.isValidString(roomKey)) {
            // Points at couples/<roomKey>/memories.
            memoriesCollection = FirebaseFirestore.getInstance().collection("couples")
                    .document(roomKey).collection("memories");
        }

        // The opening item shows at once in mediaView while the pager is built under it.
        mediaView.setTransitionName("media");
        // A local copy is preferred over the content's remote value when one exists.
        String localPath = ContentFileResolver.getLocalPath(content);
        Glide.with(this).load(localPath != null ? localPath : content.getContent()).into(mediaView);

        // The list starts with only the opening item, at position 0.
        contents.add(content);
        adapter = new FullMediaAdapter(contents, this, this);
        pager.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        pager.setAdapter(adapter);
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(pager);
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                View snapped = snapHelper.findSnapView(recyclerView.getLayoutManager());
                // Acts only when scrolling settles, so the caption does not change while a page is
                // passing by.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && snapped != null) {
                    showItem(recyclerView.getChildAdapterPosition(snapped));
                }
            }
        });
        // Makes the opening item current and sets its caption.
        showItem(0);

        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_download).setOnClickListener(this);
        findViewById(R.id.btn_edit).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        captionView.setOnClickListener(this);
        // In single mode, edit and delete are hidden.
        findViewById(R.id.btn_edit).setVisibility(singleItem ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_delete).setVisibility(singleItem ? View.GONE : View.VISIBLE);

        // After the enter transition the still image fades out over the pager.
        mediaView.postDelayed(() -> {
            AlphaAnimation fade = new AlphaAnimation(1f, 0f);
            fade.setDuration(250);
            // The listener is given whether paging is on.
            fade.setAnimationListener(new SlideMediaAnimListener(this, !singleItem));
            mediaView.startAnimation(fade);
        }, 400);
    }

    /** Makes the item at position the current one and shows its caption. */
    public final void showItem(int position) {
        // Ignores out-of-range positions, including -1 (RecyclerView.NO_POSITION), which
        // getChildAdapterPosition returns for a view that is not bound.
        if (position < 0 || position >= contents.size()) {
            return;
        }
        currentIndex = position;
        currentContent = contents.get(position);
        String caption = currentContent.getSub_content();
        // A sub_content equal to this fixed marker, in any case, counts as no caption.
        boolean hasCaption = MediaFiles.isValidString(caption) && !caption.equalsIgnoreCase("GIF_#0?89~3_1~23^0?4#");
        captionView.setText(hasCaption ? caption : "");
        // In chat mode the caption view stays visible even when empty, so it can still be tapped
        // to add a caption.
        captionView.setVisibility(hasCaption || !singleItem ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads the chat media around the opening item from the local store: newer media go after
     * it, the page of older media before it, so the pager keeps showing the same item.
     */
    public final void loadNewerContents() {
        if (singleItem || contents.isEmpty()) {
            return;
        }
        DataStore store = DataStore.getInstance();
        // The last element is taken as the newest, so the list is expected to run from old to new.
        Content newest = contents.get(contents.size() - 1);
        List<Content> newer = store.getContentSince(newest.getTimestamp());
        if (newer != null) {
            for (Content item : newer) {
                // Only media with a key that is not already listed are added, so calling this more
                // than once adds no duplicates.
                if (isMedia(item) && indexOfKey(item.getKey()) == -1) {
                    contents.add(item);
                    adapter.notifyItemInserted(contents.size() - 1);
                }
            }
        }
        List<Content> older = store.getLatestContent(contents.get(0).getTimestamp());
        if (older != null) {
            for (Content item : older) {
                if (isMedia(item) && indexOfKey(item.getKey()) == -1) {
                    // Each item goes to the front, so these items end up in the reverse of the
                    // order getLatestContent returns them. currentIndex is bumped on each insert
                    // so it still points at the same item; three inserts move it from 0 to 3.
                    contents.add(0, item);
                    adapter.notifyItemInserted(0);
                    currentIndex++;
                }
            }
        }
        // Keeps the item that was on screen in view after the inserts in front of it.
        pager.scrollToPosition(currentIndex);
    }

    private static boolean isMedia(Content content) {
        // Items without a key are excluded because the duplicate check matches on the key.
        if (content == null || !MediaFiles.isValidString(content.getKey())) {
            return false;
        }
        for (int type : MEDIA_TYPES) {
            if (content.getCType() == type) {
                return true;
            }
        }
        return false;
    }

    /** The position of the item with this key, or -1. */
    public final int indexOfKey(String key) {
        for (int i = 0; i < contents.size(); i++) {
            // A null key never matches, so the result is -1.
            if (key != null && key.equals(contents.get(i).getKey())) {
                return i;
            }
        }
        return -1;
    }

    /** Takes the item off the pager; the screen closes once nothing is left. */
    public final void removeItemAt(int index) {
        if (index < 0 || index >= contents.size()) {
            return;
        }
        contents.remove(index);
        adapter.notifyItemRemoved(index);
        if (contents.isEmpty()) {
            finish();
            return;
        }
        // Shows the item that slid into the freed slot, or the new last one; removing index 2 of 3
        // items shows index 1.
        showItem(Math.min(index, contents.size() - 1));
    }

    /** Hands a local copy of the media to another app. */
    public final void shareImage(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // The authority must match a FileProvider declared in the manifest, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(this, "com.example.withu.fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Types 2 and 6 are shared as video; anything else, including no current item, as an
        // image.
        intent.setType(currentContent != null && (currentContent.getCType() == 2 || currentContent.getCType() == 6) ? "video/*" : "image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without holding storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    /** Queues the media for the Downloader service under the given file name and folder type. */
    public final void queueDownload(String url, String name, String mediaType, String key) {
        Download download = new Download();
        download.setUrl(url);
        download.setName(name);
        download.setType(mediaType);
        download.setKey(key);
        // The download is saved first; startDownloader is called after it.
        DataStore.getInstance().saveDownload(download);
        WITHU.startDownloader();
    }

    /** What the preview screen sends back after edit/forward (116) is sent to the chat as new messages. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is read before the request code is checked, so a null data intent simply ends
        // the method.
        ArrayList<Content> list = data != null ? data.getParcelableArrayListExtra("media_list") : null;
        if (requestCode != 116 || resultCode != RESULT_OK || list == null) {
            return;
        }
        for (Content picked : list) {
            // Each returned item becomes a new message: it is stamped with the current time, the
            // sender is the mineEmail pref, it gets a fresh id and the chat expiration pref, and
            // its status is "pending".
            Content content = new Content(System.currentTimeMillis(), AppPrefs.getStringPrefOrNull("mineEmail"), picked.getCType(),
                    picked.getContent(), picked.getSub_content(), IdGenerator.newId(), picked.getThumbnail(),
                    AppPrefs.getLongPref("chat_expiration_seconds"), null, -1L, "pending");
            DataStore.getInstance().saveContent(content, true);
            // Announced as NotificationParserWorker announces a new message, so open chat screens show it.
            EventBus.getDefault().post(new EventIntent(new Intent("com.example.withu.message.chat")
                    .putExtra("chat_type", "chat_create").putExtra("incoming_message", content)));
        }
        // Started once, after every item has been saved.
        WITHU.startUploader();
    }

    @Override
    public void onItemClick(int position) {
        // Hiding is done at once; showing is posted as a UiActionRunnable, so it runs after the
        // current tap has been handled.
        if (controlsView.getVisibility() == View.VISIBLE) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            controlsView.setVisibility(View.GONE);
        } else {
            controlsView.post(new UiActionRunnable(this, 12));
        }
    }

    @Override
    public void onClick(View view) {
        // Taps with no current item, or while the screen is closing, are ignored.
        if (currentContent == null || isFinishing()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.btn_share) {
            // Share, download and edit differ only in the number given to SlideMediaCallback,
            // which acts once the storage permission answer arrives.
            new PermissionRequest(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).onResult(new SlideMediaCallback(this, 2));
        } else if (id == R.id.btn_download) {
            new PermissionRequest(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).onResult(new SlideMediaCallback(this, 1));
        } else if (id == R.id.btn_edit) {
            new PermissionRequest(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).onResult(new SlideMediaCallback(this, 0));
        } else if (id == R.id.btn_delete) {
            // The dialog keeps the item that was current at the tap, so swiping afterwards does
            // not change what gets deleted.
            GenericDialog dialog = new GenericDialog(this, 2, new MediaDeleteConfirmCallback(this, currentContent));
            dialog.setIconForFlags(4);
            dialog.message = getString(R.string.want_to_delete_media);
            dialog.confirmText = getString(R.string.delete);
            dialog.cancelText = getString(R.string.cancel);
            dialog.show();
        } else if (id == R.id.tv_caption && !singleItem && memoriesCollection != null) {
            CustomEditText captionEdit = new CustomEditText(this);
            // Prefilled with the caption on screen, which is empty when the item has none.
            captionEdit.setText(captionView.getText());
            new AlertDialog.Builder(this)
                    .setTitle(R.string.caption)
                    .setView(captionEdit)
                    .setPositiveButton(R.string.ok, new SettingsSlideDialogListener(captionEdit, this, 1))
                    .setNegativeButton(R.string.cancel, DialogDismissListener.SLIDE_INSTANCE)
                    .show();
        }
    }
}
