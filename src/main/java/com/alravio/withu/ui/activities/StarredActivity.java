/*
 * Shows the user's starred chat contents in a paged list, with date header rows between days,
 * multi-select actions and live updates from app-wide events. loadChats reads a page from the
 * ObjectBox store into pendingOlder, and prependPendingChats drains it one row at a time,
 * inserting date headers and moving cursorTimestamp back for the next page; onResume pulls newer
 * rows into pendingNewer, which appendPendingChats adds at the end. The messages and
 * selectedContents lists are shared with ChatAdapter, so each change to them is followed by an
 * insertItem, updateItem, removeItem or refreshAdapter notification. EventBus events, received
 * only between onStart and onStop, patch single rows located with findPositionByKey. Removals set
 * hasChanges, which decides the result returned on back navigation.
 */
package com.alravio.withu.ui.activities;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.AppUtils;
import app.adapters.ChatAdapter;
import app.adapters.MediaHelpers;
import app.adapters.RecyclerGestureListener;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.callbacks.ContentSelectionListener;
import androidx.core.content.ContextCompat;
import app.dialog.GenericDialog;
import io.objectbox.Property;
import handlers.FilePermissionCallback;
import helpers.IdGenerator;
import app.glide2.AppRequestBuilder;
import app.ui.listeners.StarredCopyCallback;
import app.ui.listeners.StarredDeleteCallback;
import app.emoticon.MediaFiles;
import app.notify.ChatSession;
import app.permissions.PermissionRequest;
import app.ui.AppPrefs;
import app.ui.FontUtils;
import app.store.DataStore;
import dates.DateUtils2;

import com.alravio.withu.R;
import com.alravio.withu.application.WITHU;
import com.alravio.withu.model.Content;
import com.alravio.withu.model.ContentEntityInfo;
import com.alravio.withu.model.EventIntent;
import com.alravio.withu.model.User;
import com.alravio.withu.modules.connectionbuddy.models.ConnectivityEvent;
import com.alravio.withu.modules.customviews.CustomTextView;

import io.objectbox.query.QueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener for the toolbar views and as the ContentSelectionListener given
 * to ChatAdapter, so file selection and scroll-to-message requests from the list come back here.
 */
public class StarredActivity extends BaseActivity implements View.OnClickListener,
        ContentSelectionListener {

    public static final int defaultValue = 0;
    public final AppCompatActivity context = this;
    /**
     * Reference time for day comparisons in prependPendingChats; -1 until the first page is
     * loaded, then set to the timestamp of the row that last started a new day.
     */
    public long lastTimestamp = -1;
    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    /**
     * Backing list of the adapter: the same instance is passed to ChatAdapter in onCreate and
     * assigned again in refreshAdapter, so every add or remove here must be followed by a matching
     * adapter notification.
     */
    public List<Content> messages;
    public ChatAdapter adapter;
    public CustomTextView userNameView, dateView;
    public AppCompatImageView avatarView;
    public CardView dateContainer;
    public RelativeLayout rootView;
    public AppCompatImageView backButton;
    public AppCompatImageView wallpaperView, emptyImageView;
    /**
     * Set while a page is being drained into the list; the scroll listener, swipe refresh and
     * onResume check it so a second load does not start over a running one.
     */
    public boolean isLoading = false;
    public ActionMode actionMode;
    public Menu actionMenu;
    public boolean isSelecting = false;
    /**
     * Rows picked in selection mode, shared with the adapter; toggleSelection caps it at 100
     * entries.
     */
    public List<Content> selectedContents;
    public int uploadProgress = -1;
    /**
     * Queue of older rows from loadChats; prependPendingChats removes its head on each step until
     * it is empty.
     */
    public List<Content> pendingOlder = null;
    /**
     * Queue of rows newer than the last loaded row, filled in onResume and emptied by
     * appendPendingChats.
     */
    public List<Content> pendingNewer = null;
    /**
     * Paging cursor passed to the query in loadChats; reset to the current time when the list is
     * empty and moved back to the top shareable row after each page.
     */
    public long cursorTimestamp = System.currentTimeMillis();
    /**
     * Set by removeItem and addToFavourite; onBackPressed returns RESULT_OK when it is true so the
     * calling screen can tell that the starred set changed.
     */
    public boolean hasChanges = false;
    public String partnerEmail;
    public ClipData clipData;
    public LinearLayout snackbarLayout;
    public CustomTextView dismissButton;
    public SwipeRefreshLayout swipeRefresh;
    public User currentUser4;
    public User partnerUser;
    public CustomTextView emptyTitleView, emptyMessageView;
    public LinearLayoutCompat emptyContainer;
    public DataStore repository;

    /**
     * Drives the multi-select bar: it is started from a long click in onCreate and its menu is
     * refreshed through actionMode.invalidate() each time toggleSelection changes the selection.
     */
    public ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.starred_multi_select, menu);
            // Keeps the inflated menu so it stays reachable outside the callback.
            actionMenu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // With an empty selection the mode is closed, which runs onDestroyActionMode and
            // resets selection state.
            if (selectedContents != null) {
                if (!selectedContents.isEmpty()) {
                    MenuItem copy = menu.findItem(R.id.action_copy);
                    MenuItem favourite = menu.findItem(R.id.action_starred);
                    // The star icon shows the filled heart as soon as any selected row is not
                    // starred, otherwise the border; for a selection with starred values 1 then 0,
                    // the first pass sets the border and the second sets the filled heart and
                    // stops.
                    for (Content content : selectedContents) {

                        if (content.getStarred() == 1) {
                            favourite.setIcon(R.drawable.ic_favorite_border);
                        } else {
                            favourite.setIcon(R.drawable.ic_favorite);
                            break;
                        }
                    }

                    // Copy starts visible and is hidden if any selected row has one of the listed
                    // content types; a single matching row is enough because the loop stops at the
                    // first one.
                    copy.setVisible(true);
                    for (Content content : selectedContents) {
                        if (content.getCType() == 3 || content.getCType() == 2 ||
                                content.getCType() == 1 || content.getCType() == 5 ||
                                content.getCType() == 7 || content.getCType() == 6 ||
                                content.getCType() == 13 || content.getCType() == 14) {
                            copy.setVisible(false);
                            break;
                        }
                    }
                } else if (actionMode != null) {
                    actionMode.finish();
                }
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {

                case R.id.action_copy: {
                    copySelected();
                    return true;
                }

                case R.id.action_starred: {
                    addToFavourite();

                    return true;
                }

                case R.id.action_delete: {
                    askForDelete();

                    return true;
                }
            }
            // Returning false for any other item leaves it unhandled by this callback.
            return false;
        }


        @Override
        public void onDestroyActionMode(ActionMode mode) {

            // The toolbar was hidden when the mode started, so it is shown again here before the
            // selection is cleared.
            getSupportActionBar().show();
            actionMode = null;
            isSelecting = false;
            selectedContents = new ArrayList<>();
            // Passing -1 forces a full adapter refresh, which also rebinds rows that no longer
            // show a selected state and runs updateEmptyState.
            refreshAdapter(-1);

        }
    };


    /**
     * Removes one row and notifies the adapter; the call is skipped while RecyclerView is
     * computing a layout, since notifying the adapter at that point throws IllegalStateException.
     */
    public final void removeItem(int position) {
        if (!recyclerView.isComputingLayout()) {

            // Out-of-range positions are ignored, so a stale index from an event does nothing.
            if (messages != null && !messages.isEmpty() && messages.size() > position) {
                hasChanges = true;
                messages.remove(position);
                adapter.notifyItemRemoved(position);
                // Runs after every removal so that lone date headers and the empty screen are
                // updated; updateEmptyState may call back into this method.
                updateEmptyState();
            }
        }
    }


    /**
     * Clears the star on each selected row, saves it and drops it from the list, since this screen
     * lists starred rows only; both branches end with the row unstarred whatever its previous
     * value.
     */
    private void addToFavourite() {
        if (selectedContents != null && !selectedContents.isEmpty()) {

            for (Content content : selectedContents) {
                if (content.getStarred() == 1) {
                    content.setStarred(0);
                    repository.saveContent(content, false);
                    // The row is looked up by key because positions shift as earlier rows are
                    // removed in this same loop.
                    int position = findPositionByKey(content.getKey());
                    if (position != -1) {
                        removeItem(position);
                    }

                } else {
                    content.setStarred(0);
                    repository.saveContent(content, false);

                    int position = findPositionByKey(content.getKey());
                    if (position != -1) {
                        removeItem(position);
                    }
                }
            }

        }
        // Marked even when nothing was selected, and the action mode is closed afterwards, which
        // triggers a full refresh through onDestroyActionMode.
        hasChanges = true;
        if (actionMode != null) {
            actionMode.finish();
        }

    }

    /**
     * Shows the connection snackbar for any network state other than 1 and hides it again when the
     * state returns to 1; the dismiss button can also hide it by hand.
     */
    @Override
    public void onConnectivityChanged(ConnectivityEvent event) {

        if (event.networkInfo.state != 1) {

            snackbarLayout.setVisibility(View.VISIBLE);
        } else {

            if (snackbarLayout.getVisibility() == View.VISIBLE) {
                snackbarLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Opens a confirmation dialog whose StarredDeleteCallback receives this activity and acts on
     * selectedContents; nothing is shown when the activity is finishing or the selection is empty.
     */
    private void askForDelete() {
        if (!isFinishing()) {
            if (selectedContents != null && !selectedContents.isEmpty()) {
                GenericDialog dialog = new GenericDialog(context,
                        2, new StarredDeleteCallback(this));

                dialog.setIconForFlags(4);

                dialog.confirmText = getString(R.string.delete);
                dialog.cancelText = getString(R.string.cancel);
                dialog.message = getString(R.string.want_to_delete_chat);

                dialog.show();
            }
        }
    }

    /**
     * Asks for confirmation before copying; the clipboard service is fetched up front and handed
     * to StarredCopyCallback along with this activity.
     */
    private void copySelected() {

        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(
                Context.CLIPBOARD_SERVICE);

        if (!context.isFinishing()) {
            GenericDialog dialog = new GenericDialog(context,
                    2, new StarredCopyCallback(this, clipboardManager));

            dialog.confirmText = getString(R.string.copy);
            dialog.cancelText = getString(R.string.cancel);
            // The plural resource gets the selection size both as quantity and as format argument,
            // so three selected rows pick the plural form with 3 filled in.
            dialog.message = getResources().getQuantityString(R.plurals.copy_message,
                    selectedContents.size(), selectedContents.size());

            dialog.show();

        }
    }


    /**
     * Only an existing file leads to the storage permission request; the FilePermissionCallback
     * runs once the permission is granted.
     */
    @Override
    public void onFileSelected(File file) {
        if (file != null && file.exists()) {
            PermissionRequest request = new PermissionRequest(this);
            request.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onGranted(new FilePermissionCallback(this, file, 9));
        }
    }

    /**
     * MAIN_ORDERED delivery runs this on the main thread in posting order, so the RecyclerView and
     * the lists are touched only from the UI thread; each block below tests its own action, and a
     * block returns nothing to the others.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void handleEvents(EventIntent intent) {

        // Events without an inner intent or action are dropped before any extra is read.
        if (intent == null || intent.getMessageIntent() == null
                || intent.getMessageIntent().getAction() == null) return;

        // Upload events locate the row by the upload task id, which must equal the row key; rows
        // not currently in the list are ignored.
        if (AppUtils.isMessageAction(intent, "com.example.withu.upload.progress.action")) {

            String taskId = intent.getMessageIntent().getStringExtra("upload_task_id");

            if (taskId != null) {
                int position = findPositionByKey(taskId);
                if (position != -1) {
                    String responseStatus = intent.getMessageIntent().getStringExtra("upload_status");
                    if (responseStatus != null) {
                        if (responseStatus.equalsIgnoreCase("upload_progress")) {

                            // In-progress uploads mark the row pending, store the reported
                            // percentage (-1 when the extra is absent) and persist the row so the
                            // state survives a reload.
                            uploadProgress = intent.getMessageIntent().getIntExtra(
                                    "upload_current_progress", -1);
                            messages.get(position).setStatus("pending");
                            messages.get(position).setProgress(uploadProgress);
                            repository.saveContent(messages.get(position), false);
                            updateItem(position);
                        } else if (responseStatus.equalsIgnoreCase("upload_completed")) {
                            // A completed upload is marked sent with progress 101, the same value
                            // used below for a finished download, and is passed to the
                            // repository's sendUploadCompleted.
                            uploadProgress = intent.getMessageIntent().getIntExtra(
                                    "upload_current_progress", -1);

                            if (position != -1) {
                                messages.get(position).setStatus("sent");
                                messages.get(position).setProgress(101);

                                repository.sendUploadCompleted(messages.get(position));

                                updateItem(position);
                            }
                        } else if (responseStatus.equalsIgnoreCase("upload_failed")) {

                            // A failed upload only changes the in-memory status; it is not saved
                            // here.
                            messages.get(position).setStatus("failed");
                            updateItem(position);
                        }
                    }
                }
            }
        }


        // Download completion marks the row finished with progress 101 unless the response says
        // the download failed.
        if (AppUtils.isMessageAction(intent, "com.example.withu.download_complete")) {

            String key = intent.getMessageIntent().getStringExtra("key");
            String success = intent.getMessageIntent().getStringExtra(
                    "download_response");
            String message = intent.getMessageIntent().getStringExtra(
                    "download_message");


            if (MediaFiles.isValidString(key) && !isFinishing()) {
                int position = findPositionByKey(key);
                if (position != -1 && !"download_failed".equals(success)) {
                    messages.get(position).setProgress(101);
                    updateItem(position);
                }
            }

            // On failure a one-button dialog with no-op callbacks is shown; the message falls back
            // to the download_failed string when the event carries none, and that text replaces
            // the download title assigned just before it.
            if (MediaFiles.isValidString(success) && success.equals("download_failed") &&
                    !isFinishing()) {
                if (!MediaFiles.isValidString(message)) {
                    message = getString(R.string.download_failed);
                }

                GenericDialog dialog = new GenericDialog(context, 1,
                        new GenericDialog.GenericDialogListener() {

                            @Override
                            public void onConfirm(boolean showInFolder) {
                            }

                            @Override
                            public void onCancel() {
                            }
                        });

                dialog.setIconForFlags(2);
                dialog.message = getString(R.string.download);
                dialog.message = message;

                dialog.show();
            }
        }

        // Progress updates copy the reported value into the row, defaulting to 0 when the extra is
        // missing, and rebind only that item.
        if (AppUtils.isMessageAction(intent, "com.example.withu.download_update")) {
            Intent messageIntent = intent.getMessageIntent();
            if (messageIntent != null) {
                String key = messageIntent.getStringExtra("key");
                int progress = messageIntent.getIntExtra("download_progress", 0);
                if (key != null && !context.isFinishing()) {
                    int position = findPositionByKey(key);
                    if (position != -1) {
                        messages.get(position).setProgress(progress);
                        updateItem(position);
                    }
                }
            }
        }

        // A deleted chat message is removed from this list by key; the refresh spinner is stopped
        // first in any case.
        if (AppUtils.isMessageAction(intent, "com.example.withu.message.chat_delete")) {

            swipeRefresh.setRefreshing(false);

            Intent messageIntent = intent.getMessageIntent();
            if (messageIntent != null) {

                String key = messageIntent.getStringExtra("key");

                if (key != null && !isFinishing()) {
                    int position = findPositionByKey(key);
                    if (position != -1) {
                        removeItem(position);
                    }
                }
            }
        }

        // Read receipts set the status to seen and record the current time as the seen time.
        if (AppUtils.isMessageAction(intent, "com.example.withu.message.chat_read")) {

            swipeRefresh.setRefreshing(false);

            Intent messageIntent = intent.getMessageIntent();
            if (messageIntent != null) {

                String key = messageIntent.getStringExtra("key");

                if (key != null && !isFinishing()) {
                    int position = findPositionByKey(key);
                    if (position != -1 && messages.get(position) != null) {
                        messages.get(position).setStatus("seen");
                        messages.get(position).setSeenTime(System.currentTimeMillis());
                        updateItem(position);
                    }
                }
            }
        }

        // Delivery receipts never downgrade a row that is already seen; only other statuses become
        // delivered.
        if (AppUtils.isMessageAction(intent, "com.example.withu.message.chat_receipt")) {
            swipeRefresh.setRefreshing(false);

            Intent messageIntent = intent.getMessageIntent();
            if (messageIntent != null) {

                String key = messageIntent.getStringExtra("key");

                if (key != null && !isFinishing()) {
                    int position = findPositionByKey(key);
                    if (position != -1 && messages.get(position) != null) {
                        if (!messages.get(position).getStatus().equals("seen")) {
                            messages.get(position).setStatus("delivered");
                            updateItem(position);
                        }
                    }
                }
            }
        }

        // Edits and appends both replace the whole stored text with the text in the event, and
        // only when that text passes MediaFiles.isValidString.
        if (AppUtils.isMessageAction(intent, "com.example.withu.message.chat_edit") ||
                AppUtils.isMessageAction(intent, "com.example.withu.message.chat_append")) {

            swipeRefresh.setRefreshing(false);

            Intent messageIntent = intent.getMessageIntent();
            if (messageIntent != null) {

                String key = messageIntent.getStringExtra("key");
                String finalText = messageIntent.getStringExtra("content");

                if (key != null && !isFinishing()) {
                    int position = findPositionByKey(key);
                    if (position != -1 && messages.get(position) != null &&
                            MediaFiles.isValidString(finalText)) {
                        messages.get(position).setContent(finalText);
                        updateItem(position);
                    }
                }
            }
        }

        // A general chat event ends any running load; when the server fetch is reported complete
        // the list is reloaded from the store, unless the activity is finishing.
        if (AppUtils.isMessageAction(intent, "com.example.withu.message.chat")) {
            isLoading = false;
            swipeRefresh.setRefreshing(false);

            if (intent.getMessageIntent().getBooleanExtra("fetch_server_chat_complete",
                    false)) {
                if (!isFinishing()) {
                    loadChats();
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }

            String chatType = intent.getMessageIntent().getStringExtra("chat_type");

            if (chatType != null) {
                try {
                    if (!isFinishing()) {

                        // A chat_delete type carries the key of the removed message in
                        // delete_message; exceptions raised while handling it are printed and
                        // otherwise ignored.
                        if (chatType.equals("chat_delete")) {
                            String deleteMessage = intent.getMessageIntent().getStringExtra(
                                    "delete_message");

                            if (deleteMessage != null && !deleteMessage.isEmpty()) {

                                int position = findPositionByKey(deleteMessage);

                                if (position != -1) {
                                    removeItem(position);
                                }
                            }
                        }
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // This branch starts the chat screen and finishes this one without setting a result.
        if (isTaskRoot()) {
            // Nothing below this screen in the task: open the chat screen instead
            Intent chatIntent = new Intent(context, ChatActivity.class);
            chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(chatIntent);
            finish();
        } else {
            // Only this path sets a result, so callers see RESULT_OK only after a change on this
            // screen.
            setResult(hasChanges ? RESULT_OK : RESULT_CANCELED);
            finish();
            IdGenerator.applyBackTransition(context);
        }

    }

    /**
     * Handles the three clickable views registered in onCreate; any other id falls through without
     * action.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_back: {
                onBackPressed();
                break;
            }
            case R.id.dismiss_btn: {
                snackbarLayout.setVisibility(View.GONE);
                break;
            }
            // Opens the partner profile in a fresh task, since CLEAR_TASK with NEW_TASK clears the
            // existing task; the id comes from the partner_USER_ID preference and may be null.
            case R.id.avatar_you_small: {
                Intent intent = new Intent(context, ProfileActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("uid", AppPrefs.getStringPrefOrNull("partner_USER_ID"));
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Builds the screen and wires the list, gestures, paging and avatar; the list and adapter are
     * created only when both users are found and a couple room key exists, otherwise the screen is
     * closed through onBackPressed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so inflated views pick it up; -1 selects the
        // default style, any other value indexes AppPrefs.themeStyles.
        int theme = AppPrefs.getIntPref("theme");

        if (theme == -1) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(AppPrefs.themeStyles[theme]);
        }

        setContentView(R.layout.activity_starred);

        backButton = findViewById(R.id.iv_back);
        rootView = findViewById(R.id.root_view);
        wallpaperView = findViewById(R.id.back_view);
        avatarView = findViewById(R.id.avatar_you_small);
        recyclerView = findViewById(R.id.recyclerView);
        toolbar = findViewById(R.id.toolbar);
        userNameView = toolbar.findViewById(R.id.user_name);
        snackbarLayout = findViewById(R.id.common_snackbar);
        dismissButton = findViewById(R.id.dismiss_btn);
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        dateView = findViewById(R.id.tv_date);
        dateContainer = findViewById(R.id.date_container);
        emptyTitleView = findViewById(R.id.tv_empty_title);
        emptyMessageView = findViewById(R.id.tv_empty_message);
        emptyImageView = findViewById(R.id.empty_image);
        emptyContainer = findViewById(R.id.empty_container);

        backButton.setOnClickListener(this);
        dismissButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // With theme index 16 the empty-state texts use white colours, otherwise black ones.
        if (AppPrefs.getIntPref("theme") == 16) {
            emptyTitleView.setTextColor(ContextCompat.getColor(context, R.color.pure_white));
            emptyMessageView.setTextColor(ContextCompat.getColor(context, R.color.white_pressed));
        } else {
            emptyTitleView.setTextColor(ContextCompat.getColor(context, R.color.Black));
            emptyMessageView.setTextColor(ContextCompat.getColor(context, R.color.MatteBlack));
        }

        repository = DataStore.getInstance();
        Typeface font = FontUtils.loadTypeface(getApplicationContext(),
                "fonts/fontawesome-webfont.ttf");
        dismissButton.setTypeface(font);

        Drawable icon = ContextCompat.getDrawable(getApplicationContext(),
                R.drawable.ic_more_vert);
        toolbar.setOverflowIcon(icon);

        // The signed-in user and the partner are looked up by email; a missing record on either
        // side closes the screen.
        currentUser4 = repository.getUserByEmail(currentUser.getEmail());
        String coupleRoomKey = AppPrefs.getStringPrefOrNull("coupleRoomKey");
        partnerEmail = AppPrefs.getStringPrefOrNull("partnerEmail");
        partnerUser = repository.getUserByEmail(partnerEmail);

        if (currentUser4 != null && partnerUser != null) {

            currentUser4 = repository.getUserByEmail(currentUser.getEmail());

            String currentUserEmail = currentUser4.getEmail();
            String currentUserLoveName = currentUser4.getLoveName();
            if (MediaFiles.isValidString(partnerUser.getLoveName())) {
                String name = partnerUser.getLoveName();
                if (name != null) {
                    // Only the first whitespace-separated word of the partner name is shown, so a
                    // name of two words shows the first; an empty first word falls back to the app
                    // name.
                    String me = name.split("\\s+")[0];
                    if (me != null && !me.isEmpty()) {
                        userNameView.setText(me);
                    } else {
                        userNameView.setText(getString(R.string.app_name));
                    }
                }
            }

            if (AppPrefs.getStringPrefOrNull("coupleRoomKey") != null) {
                // Turning off change animations makes notifyItemChanged rebind a row in place,
                // which keeps frequent progress updates from cross-fading.
                RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
                if (animator instanceof SimpleItemAnimator) {
                    ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
                }

                // Both lists are created before the adapter because the adapter holds the same
                // instances.
                messages = new ArrayList();
                selectedContents = new ArrayList<>();
                adapter = new ChatAdapter(selectedContents, messages, this,
                        this, context);
                // Orientation 1 is vertical; stacking from the end keeps the newest rows at the
                // bottom and the view anchored there.
                layoutManager = new LinearLayoutManager(this, 1, false);
                layoutManager.setStackFromEnd(true);

                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);

                emptyTitleView.setText(getString(R.string.no_result_found));
                emptyImageView.setImageResource(R.drawable.no_search_result_icon);

                // Taps toggle rows only while selecting; date header rows of type 12 can never be
                // selected.
                recyclerView.addOnItemTouchListener(new RecyclerGestureListener(this, recyclerView,
                        new RecyclerGestureListener.ItemClickListener() {

                    @Override
                    public void onItemClick(View child, int position) {
                        if (isSelecting) {
                            if (messages != null && !messages.isEmpty() &&
                                    messages.get(position).getCType() != 12) {
                                toggleSelection(position);
                            }
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                        // A long press on a row that is neither type 12 nor type 16 starts
                        // selection mode with a fresh list, hides the toolbar and opens the action
                        // mode once, then toggles the pressed row.
                        if (messages != null && !messages.isEmpty() &&
                                messages.get(position).getCType() != 12 && messages.get(position).getCType() != 16) {
                            if (!isSelecting) {
                                selectedContents = new ArrayList<>();
                                isSelecting = true;
                                if (actionMode == null) {
                                    getSupportActionBar().hide();
                                    actionMode = startActionMode(actionModeCallback);
                                }
                            }

                            toggleSelection(position);
                        }
                    }
                }));


                // Handles two things on scroll: loading an older page when the user nears the top,
                // and a floating date chip for the top visible row.
                RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        if (StarredActivity.this.recyclerView != null &&
                                !messages.isEmpty() && StarredActivity.this.recyclerView.getAdapter() != null &&
                                !StarredActivity.this.recyclerView.isComputingLayout()) {

                            // A negative dy means the user is scrolling toward the top of the
                            // list, where older rows are.
                            if (dy < 0) {
                                boolean loadMore = false;
                                // With more than 8 rows and the first visible position at 6 or
                                // less, another page is loaded; for example 40 rows with position
                                // 4 at the top triggers a load, position 10 does not.
                                if (messages != null && !messages.isEmpty() && messages.size() > 8) {

                                    final int vitalItem = layoutManager.findFirstVisibleItemPosition();
                                    if (vitalItem != RecyclerView.NO_POSITION) {
                                        try {
                                            if (messages.size() > vitalItem && vitalItem <= 6) {
                                                loadMore = true;
                                            }
                                        } catch (IndexOutOfBoundsException e) {
                                            loadMore = false;
                                        }
                                    }
                                }
                                if (loadMore) {
                                    if (!isLoading) {
                                        // The load is posted so it runs after the current scroll
                                        // callback instead of changing the adapter during it.
                                        StarredActivity.this.recyclerView.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                loadChats();
                                            }
                                        });
                                    }
                                }
                            }

                            // The chip shows the date of the first fully visible row only once
                            // that row is past position 6, so it stays hidden while the top of the
                            // list is on screen.
                            if (messages != null && !messages.isEmpty() && messages.size() > 8) {

                                final int vitalItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                                try {
                                    if (vitalItem != RecyclerView.NO_POSITION && messages.size() > vitalItem
                                            && vitalItem > 6) {
                                        dateContainer.setVisibility(View.VISIBLE);
                                        dateView.setText(DateUtils2.formatTimestamp(context,
                                                messages.get(vitalItem).getTimestamp()));
                                    } else {
                                        dateContainer.setVisibility(View.GONE);
                                    }
                                } catch (IndexOutOfBoundsException e) {
                                    dateContainer.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        // When scrolling stops the chip is hidden after one second; a new scroll
                        // before then can show it again.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    dateContainer.setVisibility(View.GONE);
                                }
                            }, 1000);
                        }
                    }
                };

                StarredActivity.this.recyclerView.addOnScrollListener(onScrollListener);

                // Pull-to-refresh reloads older rows unless a load is already running.
                swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {

                        if (!isLoading) {
                            loadChats();
                        }
                    }
                });

                // The partner avatar comes from the stored image URL; without one a gender-based
                // placeholder is used, the girl avatar only for Female and the boy avatar
                // otherwise, including a null gender.
                if (partnerEmail != null) {
                    User user = repository.getUserByEmail(partnerEmail);
                    if (user != null) {
                        if (MediaFiles.isValidString(user.getImageUrl())) {
                            IdGenerator.with(WITHU.getInstance()).load(user.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(avatarView);

                        } else {
                            int avatarIcon = R.drawable.avatar_boy;

                            if (user.getGender() != null && user.getGender().equalsIgnoreCase("Female")) {
                                avatarIcon = R.drawable.avatar_girl;
                            }
                            IdGenerator.with(WITHU.getInstance()).load(avatarIcon).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(avatarView);
                        }
                    }
                }
            } else {
                // No couple room key: the screen closes without building the list.
                onBackPressed();
            }
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onScrollToMessage(Content content) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.starred_menu_chat, menu);
        return true;
    }

    /**
     * The unstar action clears the star on every starred row of the listed types in the store, not
     * just the loaded page.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_unstar) {

            // Starred contents of the listed types, newest first
            QueryBuilder builder = DataStore.boxStore.j(Content.class).e();
            Property<Content> type = ContentEntityInfo.cType;
            builder.r(type, 4L);
            builder.n(3);
            builder.r(type, 18L);
            builder.n(3);
            builder.r(type, 5L);
            builder.n(3);
            builder.r(type, 6L);
            builder.n(3);
            builder.r(type, 7L);
            builder.n(3);
            builder.r(type, 13L);
            builder.n(3);
            builder.r(type, 0L);
            builder.n(3);
            builder.r(type, 17L);
            builder.n(3);
            builder.r(type, 1L);
            builder.n(3);
            builder.r(type, 3L);
            builder.n(3);
            builder.r(type, 2L);
            builder.n(3);
            builder.r(type, 14L);
            builder.n(2);
            builder.r(ContentEntityInfo.starred, 1L);
            Property<Content> timestamp = ContentEntityInfo.timestamp;
            builder.U(timestamp, 1);
            // The query result is copied into a new ArrayList before it is walked.
            List<Content> contents = new ArrayList<>(builder.c().q());

            boolean res = true;
            // Each row is saved separately; with no matching rows nothing is saved and the list is
            // left as it is.
            if (!contents.isEmpty()) {
                for (Content content : contents) {
                    content.setStarred(0);
                    repository.saveContent(content, false);
                }
            } else {
                res = false;
            }

            if (res) {
                Toast.makeText(context, getString(R.string.remove_all_favs),
                        Toast.LENGTH_SHORT).show();
                // After unstarring the whole list is cleared, since none of its rows qualify any
                // more, and the adapter is refreshed in full.
                messages.clear();

                if (!recyclerView.isComputingLayout()) {
                    adapter.notifyDataSetChanged();
                    isLoading = false;
                    updateEmptyState();
                }
            }

            // A running selection is closed because its rows are gone.
            if (actionMode != null) {
                actionMode.finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Applies the chat wallpaper and then either fetches rows added since the last visit or does
     * the first load.
     */
    @Override
    public void onResume() {
        super.onResume();

        String chatWallpaper = AppPrefs.getStringPrefOrNull("chat_wallpaper");
        int wallpaperColour = AppPrefs.getIntPref("chat_colour");

        if (chatWallpaper != null) {
            // The default wallpaper uses a grey variant under theme index 16 and is decoded at 480
            // by 800 to limit memory.
            if (chatWallpaper.equalsIgnoreCase("default_wallpaper")) {
                wallpaperView.setVisibility(View.VISIBLE);

                int backdrop = R.drawable.default_wallpaper;
                if (AppPrefs.getIntPref("theme") == 16) {
                    backdrop = R.drawable.wallpaper_grey;
                }
                IdGenerator.with(WITHU.getInstance()).load(backdrop).override(480, 800).
                        diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(wallpaperView);
            } else if (chatWallpaper.equalsIgnoreCase("no_wallpaper")) {
                wallpaperView.setVisibility(View.GONE);

                rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.no_wallpaper));

                AppPrefs.putIntPref("chat_colour", -1);
                AppPrefs.putStringPref("chat_wallpaper", "no_wallpaper");
            } else {
                // Any other value is treated as a file path; a path to a missing file leaves the
                // wallpaper view as it was.
                File imgFile = new File(chatWallpaper);
                if (imgFile.exists()) {
                    wallpaperView.setVisibility(View.VISIBLE);

                    ((AppRequestBuilder) IdGenerator.with(WITHU.getInstance()).asBitmap().load(imgFile)).override(
                            480, 800).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(wallpaperView);
                }
            }
        } else if (wallpaperColour != -1) {
            wallpaperView.setVisibility(View.GONE);
            rootView.setBackgroundColor(wallpaperColour);
        }

        // Once rows are loaded, only rows newer than the row MediaHelpers.getFromEnd picks at
        // offset 1 are fetched and appended; an empty or null list, or a running load, leads to a
        // fresh loadChats instead.
        if (messages != null && !messages.isEmpty() && !isLoading) {
            Content latestContent = (Content) MediaHelpers.getFromEnd(messages, 1);
            pendingNewer = repository.getContentSince(latestContent.getTimestamp());
            if (pendingNewer != null && !pendingNewer.isEmpty()) {
                swipeRefresh.setRefreshing(true);
                isLoading = true;
                lastTimestamp = ((Content) MediaHelpers.getFromEnd(messages, 1)).getTimestamp();
                appendPendingChats();
            }
        } else {
            loadChats();
        }

        // These shared chat-session values are reset each time this screen resumes.
        ChatSession.unreadCount = 1;
        ChatSession.pendingMessages = new ArrayList<>();
    }

    /**
     * Registration is paired with onStop so events are delivered only while the screen is started;
     * EventBus throws if the same subscriber is registered twice, so the two calls must stay
     * matched.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Ends a load and switches between the list and the empty-state container; an empty list shows
     * the empty state, while a non-empty or null list shows the list.
     */
    public final void trimDateSections() {
        isLoading = false;
        swipeRefresh.setRefreshing(false);
        if (messages != null && messages.isEmpty()) {
            swipeRefresh.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
        } else {
            swipeRefresh.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Collects indices from the top up to and including the first non-null row that is not a date
     * header; only when every non-null row is a type 12 header are the collected rows passed to
     * removeItem, then the visibility is updated.
     */
    public final void updateEmptyState() {
        ArrayList<Integer> dateSectionsToRemove = new ArrayList<>();
        if (messages != null && !messages.isEmpty()) {

            boolean shouldRemove = true;
            for (int i = 0; i < messages.size(); i++) {

                Content message = messages.get(i);
                if (message != null) {
                    if (message.getCType() == 12) {
                        shouldRemove = true;
                    } else {
                        shouldRemove = false;
                    }

                    dateSectionsToRemove.add(i);

                    // The loop stops at the first real row, so in a list starting with a header
                    // and then a content row, shouldRemove ends false and nothing is removed.
                    if (!shouldRemove) {
                        break;
                    }
                }
            }

            if (shouldRemove && !dateSectionsToRemove.isEmpty()) {
                for (Integer index : dateSectionsToRemove) {
                    removeItem(index);
                }
            }
        }

        trimDateSections();
    }

    /**
     * Loads the next page of older starred rows into pendingOlder and hands it to
     * prependPendingChats; an empty result ends the load and shows the empty-state text.
     */
    public final void loadChats() {
        pendingOlder = new ArrayList<>();

        // Starred contents of the listed types before the cursor, newest first, one page
        QueryBuilder builder = DataStore.boxStore.j(Content.class).e();
        Property<Content> type = ContentEntityInfo.cType;
        builder.r(type, 4L);
        builder.n(3);
        builder.r(type, 18L);
        builder.n(3);
        builder.r(type, 5L);
        builder.n(3);
        builder.r(type, 6L);
        builder.n(3);
        builder.r(type, 7L);
        builder.n(3);
        builder.r(type, 13L);
        builder.n(3);
        builder.r(type, 0L);
        builder.n(3);
        builder.r(type, 17L);
        builder.n(3);
        builder.r(type, 1L);
        builder.n(3);
        builder.r(type, 3L);
        builder.n(3);
        builder.r(type, 2L);
        builder.n(3);
        builder.r(type, 14L);
        builder.n(2);
        builder.r(ContentEntityInfo.starred, 1L);
        builder.n(2);
        Property<Content> timestamp = ContentEntityInfo.timestamp;
        // With no loaded rows the cursor restarts at the current time so the first page begins at
        // the newest row.
        if (messages == null || messages.isEmpty()) {
            cursorTimestamp = System.currentTimeMillis();
        }
        builder.z(timestamp, cursorTimestamp);
        builder.U(timestamp, 1);
        pendingOlder = builder.c().r(0L, 100L);

        // The spinner and isLoading stay on while the page is drained and are cleared by
        // prependPendingChats.
        if (pendingOlder != null && !pendingOlder.isEmpty()) {
            swipeRefresh.setRefreshing(true);
            isLoading = true;
            // lastTimestamp starts from the row currently at the top, or from the first row of the
            // page when the list is empty, so the first prepended row is compared with its
            // neighbour in time.
            if (messages != null && !messages.isEmpty()) {
                lastTimestamp = messages.get(0).getTimestamp();
            } else {
                lastTimestamp = pendingOlder.get(0).getTimestamp();
            }
            prependPendingChats();
        } else {
            swipeRefresh.setRefreshing(false);
            isLoading = false;
            emptyMessageView.setText(getString(R.string.favourites_you_add_will_appear_here));
            trimDateSections();
        }
    }

    /**
     * Linear search by key returning the first matching index, or -1 when the key is absent or the
     * list is null or empty.
     */
    public final int findPositionByKey(String key) {
        if (messages == null || messages.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getKey().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds or removes the row at position; it does nothing outside an action mode, and once 100
     * rows are selected further additions only show a toast.
     */
    public void toggleSelection(int position) {
        if (actionMode == null)
            return;
        if (selectedContents.contains(messages.get(position))) {
            selectedContents.remove(messages.get(position));
        } else {
            if (selectedContents.size() < 100) {
                selectedContents.add(messages.get(position));
            } else {
                Toast.makeText(this, getString(R.string.max_limit_reached), Toast.LENGTH_SHORT).show();
            }
        }
        if (!selectedContents.isEmpty()) {
            // The action mode title shows the count, for example 3 after three rows are picked,
            // and is blank when the selection becomes empty.
            actionMode.setTitle(new StringBuilder().append(selectedContents.size()).toString());
        } else {
            actionMode.setTitle("");
        }
        // Invalidating reruns onPrepareActionMode, which updates the copy and star items and
        // closes the mode if the selection is now empty.
        actionMode.invalidate();
        // Only the toggled row is rebound.
        refreshAdapter(position);
    }

    /**
     * Moves pendingOlder into the top of messages one row per recursive call, adding a date header
     * whenever the day changes, and when the queue is empty stops the load and moves
     * cursorTimestamp.
     */
    public final void prependPendingChats() {

        if (pendingOlder != null && !pendingOlder.isEmpty()) {
            Content messageRow = pendingOlder.get(0);
            // The header added just before the row and the row itself are each notified through
            // insertItem(0).
            if (messageRow != null && messages != null && !messages.contains(messageRow)) {
                // Each row is compared with lastTimestamp; for rows at t3 and t2 on one day and t1
                // on the day before, it yields t1, a header holding t3, t2, t3, so the header
                // stands between the two days.
                boolean isSameDay = DateUtils2.isSameDay(lastTimestamp,
                        messageRow.getTimestamp());
                if (!isSameDay) {
                    // Date header row (type 12) before the first item of another day
                    Content dateMessage = new Content(lastTimestamp, null, 12, null, null, IdGenerator.generateId(),
                            null, 0L, null, -1L, "date_section");
                    messages.add(0, dateMessage);
                    insertItem(0);
                    // lastTimestamp moves only when a header is added, so rows of the same day do
                    // not produce further headers.
                    lastTimestamp = messageRow.getTimestamp();
                }

                // Rows already present by List.contains are skipped, but the queue still advances
                // below.
                messages.add(0, messageRow);

                insertItem(0);
            }

            if (pendingOlder != null && !pendingOlder.isEmpty()) {
                pendingOlder.remove(0);
            }
            // Recursion continues until the queue is empty, so each pending row adds one call
            // level.
            prependPendingChats();
        } else {
            // Queue empty: the load ends and the cursor is taken from the top row for which
            // MediaFiles.isShareableContent holds, so date headers at the top do not set it.
            swipeRefresh.setRefreshing(false);
            isLoading = false;
            if (messages != null && !messages.isEmpty()) {
                Content firstMessage = messages.get(0);
                int index = 0;
                while (!MediaFiles.isShareableContent(firstMessage)) {
                    index++;
                    firstMessage = messages.get(index);
                }
                cursorTimestamp = firstMessage.getTimestamp();
            }
            emptyMessageView.setText(getString(R.string.favourites_you_add_will_appear_here));
            trimDateSections();
        }
    }

    /**
     * Adds pendingNewer to the end of messages one row per recursive call, skipping rows whose key
     * is already listed; no date headers are added on this path.
     */
    public final void appendPendingChats() {

        if (pendingNewer != null && !pendingNewer.isEmpty()) {
            Content messageRow = pendingNewer.get(0);
            if (messageRow != null && findPositionByKey(messageRow.getKey()) == -1) {
                messages.add(messageRow);
                insertItem(messages.size() - 1);
            }

            if (pendingNewer != null && !pendingNewer.isEmpty()) {
                pendingNewer.remove(0);
            }
            // Recursion ends when the queue is empty, and that branch stops the spinner and
            // updates the empty state.
            appendPendingChats();
        } else {
            swipeRefresh.setRefreshing(false);
            isLoading = false;
            emptyMessageView.setText(getString(R.string.favourites_you_add_will_appear_here));
            trimDateSections();
        }
    }

    /**
     * Hands the current lists to the adapter, then refreshes everything for position -1 or one row
     * otherwise.
     */
    public void refreshAdapter(int position) {

        adapter.selectedContents = selectedContents;
        adapter.contents = messages;

        if (position == -1) {
            if (!recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
                isLoading = false;
                updateEmptyState();
            }
        } else {
            updateItem(position);
        }
    }

    /**
     * Rebinds one row if it is in range; isLoading is cleared only when the call is not skipped
     * for layout.
     */
    public final void updateItem(int position) {
        if (!recyclerView.isComputingLayout()) {

            if (messages != null && !messages.isEmpty() && messages.size() > position) {

                adapter.notifyItemChanged(position);
            }
            isLoading = false;
        }
    }

    /**
     * Notifies one insertion at an index already present in messages, so the row must be added to
     * the list before this is called; skipped during a layout pass.
     */
    public final void insertItem(int position) {
        if (!recyclerView.isComputingLayout()) {

            if (messages != null && !messages.isEmpty() && messages.size() > position) {

                adapter.notifyItemInserted(position);

            }
            isLoading = false;
        }
    }
}
