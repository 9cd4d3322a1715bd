/*
 * Shows Content records of types 1 and 5 that have a local file in a three-column grid, newest
 * first, with a full-width date header entry (type 12) inserted wherever the day changes.
 * loadMessages reads up to 100 records older than lastTimestamp from ObjectBox into pendingItems,
 * and drainPendingItems moves them one at a time into contents, the same list the GalleryAdapter
 * draws; scrolling near the end loads the next page. EventBus events received between onAttach and
 * onDetach update download and upload progress, remove deleted items and reload after a server
 * fetch. A long-press opens an action mode whose selection, capped at 100, can be deleted after a
 * confirm dialog. Every list change goes through notifyItemAdded, notifyItemUpdated or removeItem,
 * which skip work during a layout pass and then refresh the empty view.
 */
package app.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.alravio.withu.R;
import com.alravio.withu.model.Content;
import com.alravio.withu.model.ContentEntityInfo;
import com.alravio.withu.model.EventIntent;
import com.alravio.withu.modules.customviews.CustomTextView;
import com.alravio.withu.ui.activities.MediaManagerActivity;

import app.adapters.AppUtils;
import app.adapters.GalleryAdapter;
import app.adapters.RecyclerGestureListener;
import dates.DateUtils2;
import app.delete.ContentFileResolver;
import app.dialog.GenericDialog;
import app.emoticon.MediaFiles;
import helpers.IdGenerator;
import app.store.DataStore;
import app.ui.AppPrefs;

import io.objectbox.Property;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Views, lists and the adapter are set in onViewCreated; events can arrive before that, and the
 * key-based branches then do nothing because indexOfKey returns -1 for a null list.
 */
public class ImageGalleryFragment extends Fragment {
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public LinearLayoutCompat emptyContainer;
    public CustomTextView dateView;
    public DataStore repository;
    /**
     * True only while a page is being drained; the scroll listener reads it so it neither starts a
     * second load nor shows the date overlay mid-load.
     */
    public boolean isLoading = false;
    /**
     * Timestamp of the item that opened the latest date header; each drained item is compared with
     * it to decide whether a new header is needed.
     */
    public long sectionTimestamp = System.currentTimeMillis();
    public GalleryAdapter adapter;
    /**
     * contents holds headers and items in display order and is shared with the adapter;
     * selectedItems holds the action-mode selection; pendingItems is the page still waiting to be
     * moved into contents.
     */
    public List<Content> contents, selectedItems, pendingItems;
    public ActionMode actionMode;
    public boolean selectionMode = false;
    public static final int DEFAULT_POSITION = 0;
    /**
     * Last progress read from an upload event, or -1 when the event carried none.
     */
    public int uploadProgress = 0;
    public FirebaseUser currentUser;
    /**
     * Exclusive upper bound on timestamps for the next page query; it starts at the current time
     * so the first page holds the newest records, and afterwards it only moves down.
     */
    public long lastTimestamp = System.currentTimeMillis();

    /**
     * EventBus delivers events here on the main thread in posting order, so list edits never run
     * alongside adapter drawing; each action is tested by its own block, and a block only acts
     * when the event carries its action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void handleEvents(EventIntent eventIntent) {
        // Every block reads the intent and its action, so events lacking either are dropped before
        // any block runs.
        if (eventIntent == null || eventIntent.getMessageIntent() == null || eventIntent.getMessageIntent().getAction() == null)
            return;

        if (AppUtils.isMessageAction(eventIntent, "com.example.withu.message.chat")) {
            String chatType = eventIntent.getMessageIntent().getStringExtra("chat_type");
            if (chatType != null) {
                try {
                    // A remote delete names the content key; a key that is not in the list is
                    // ignored.
                    if (chatType.equals("chat_delete")) {
                        String chatKey = eventIntent.getMessageIntent().getStringExtra("delete_message");
                        if (chatKey != null && !chatKey.isEmpty()) {
                            int currentPosition = indexOfKey(chatKey);
                            if (currentPosition != -1)
                                removeItem(currentPosition);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (AppUtils.isMessageAction(eventIntent, "com.example.withu.download_complete")) {
            String key = eventIntent.getMessageIntent().getStringExtra("key");
            String status = eventIntent.getMessageIntent().getStringExtra("download_response");
            String message = eventIntent.getMessageIntent().getStringExtra("download_message");
            if (MediaFiles.isValidString(key) && getActivity() != null && !getActivity().isFinishing()) {
                int currentPosition = indexOfKey(key);
                // Any status other than download_failed, including none, sets progress to 101 and
                // redraws the row.
                if (currentPosition != -1 && !"download_failed".equals(status)) {
                    contents.get(currentPosition).setProgress(101);
                    notifyItemUpdated(currentPosition);
                }
            }
            // A failure shows a one-button dialog with the event's message, or the stock
            // download-failed text when the message is not valid; it is shown whether or not the
            // key is listed.
            if (MediaFiles.isValidString(status) && status.equals("download_failed") && getActivity() != null && !getActivity().isFinishing()) {
                String text;
                if (!MediaFiles.isValidString(message))
                    text = getString(R.string.download_failed);
                else {
                    text = message;
                }
                var callback = new GenericDialog.GenericDialogListener() {
                    @Override
                    public void onConfirm(boolean isNowShowing) {
                    }

                    @Override
                    public void onCancel() {
                    }
                };
                GenericDialog dialog = new GenericDialog(getActivity(), 1, callback);
                dialog.setIconForFlags(2);
                dialog.message = getString(R.string.download);
                dialog.message = text;
                dialog.show();
            }
        }

        if (AppUtils.isMessageAction(eventIntent, "com.example.withu.download_update")) {
            Intent intent = eventIntent.getMessageIntent();
            if (intent != null) {
                String key = intent.getStringExtra("key");
                // Progress defaults to 0 when the extra is missing.
                int progress = intent.getIntExtra("download_progress", 0);
                if (key != null && !requireActivity().isFinishing()) {
                    int currentPosition = indexOfKey(key);
                    if (currentPosition != -1) {
                        contents.get(currentPosition).setProgress(progress);
                        notifyItemUpdated(currentPosition);
                    }
                }
            }
        }

        if (eventIntent.getMessageIntent().getAction().equalsIgnoreCase("com.example.withu.restore")) {
        }
        if (eventIntent.getMessageIntent().getAction().equalsIgnoreCase("com.example.withu.message.chat")) {
            // Once a server fetch finishes, the next page is read from local storage, but only
            // when the view and list already exist.
            if (eventIntent.getMessageIntent().getBooleanExtra("fetch_server_chat_complete", false)) {
                if (getActivity() != null && !getActivity().isFinishing() && contents != null && recyclerView != null)
                    loadMessages();

            }
        }

        if (AppUtils.isMessageAction(eventIntent, "com.example.withu.upload.progress.action")) {
            // The upload task id is looked up among content keys, so an upload is only tracked
            // when its id equals its item's key.
            String uploadTaskId = eventIntent.getMessageIntent().getStringExtra("upload_task_id");
            if (uploadTaskId != null) {
                int currentPosition = indexOfKey(uploadTaskId);
                if (currentPosition != -1) {
                    String uploadStatus = eventIntent.getMessageIntent().getStringExtra("upload_status");
                    if (uploadStatus != null) {
                        // Progress marks the item pending and saves it on every update; completion
                        // marks it sent, sets progress 101 and reports it to the repository;
                        // failure only changes the in-memory status and saves nothing.
                        if (uploadStatus.equalsIgnoreCase("upload_progress")) {
                            uploadProgress = eventIntent.getMessageIntent().getIntExtra("upload_current_progress", -1);
                            contents.get(currentPosition).setStatus("pending");
                            contents.get(currentPosition).setProgress(uploadProgress);
                            repository.saveContent(contents.get(currentPosition), false);
                            notifyItemUpdated(currentPosition);
                        } else if (uploadStatus.equalsIgnoreCase("upload_completed")) {
                            uploadProgress = eventIntent.getMessageIntent().getIntExtra("upload_current_progress", -1);
                            if (currentPosition != -1) {
                                contents.get(currentPosition).setStatus("sent");
                                contents.get(currentPosition).setProgress(101);
                                repository.sendUploadCompleted(contents.get(currentPosition));
                                notifyItemUpdated(currentPosition);
                            }
                        } else if (uploadStatus.equalsIgnoreCase("upload_failed")) {
                            contents.get(currentPosition).setStatus("failed");
                            notifyItemUpdated(currentPosition);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        // Registering here and unregistering in onDetach means events arrive only while attached,
        // which includes the time before the view is created.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_gallery, container, false);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        repository = DataStore.getInstance();
        String coupleRoomKey = AppPrefs.getStringPrefOrNull("coupleRoomKey");
        // Without a signed-in user or a room key the method stops here, leaving no adapter, no
        // list and no first load.
        if (currentUser == null || coupleRoomKey == null) return;
        recyclerView = view.findViewById(R.id.recycler_image_view);
        emptyContainer = view.findViewById(R.id.empty_container);
        dateView = view.findViewById(R.id.tv_date);
        repository = DataStore.getInstance();
        // The adapter receives these same list objects, so adding to or removing from contents
        // changes what it draws once it is notified.
        contents = new ArrayList<>();
        selectedItems = new ArrayList<>();
        adapter = new GalleryAdapter(getActivity(), contents, selectedItems);
        layoutManager = new androidx.recyclerview.widget.GridLayoutManager(getActivity(), 3);
        // Date headers span the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: a header at position 0 fills all 3 columns, and the three items after
                // it share the next row.
                if (adapter.getItemViewType(position) == 12) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new
                DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerGestureListener(getActivity(), recyclerView, new RecyclerGestureListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps only count during selection mode and can never select a header.
                if (selectionMode && contents.get(position).getCType() != 12)
                    toggleSelection(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (contents.get(position).getCType() != 12) {
                    if (!selectionMode) {
                        // Selection starts from a fresh list; the adapter keeps the old one until
                        // refreshAdapter, reached through toggleSelection, reassigns it.
                        selectedItems = new ArrayList<>();
                        selectionMode = true;
                        // The action mode replaces the hidden action bar and is started only when
                        // none is open; the host activity is cast to MediaManagerActivity.
                        if (actionMode == null && getActivity() != null && getActivity() != null && (((MediaManagerActivity) getActivity()).getSupportActionBar() != null)) {
                            ((MediaManagerActivity) getActivity()).getSupportActionBar().hide();
                            actionMode = getActivity().startActionMode(actionCallback);
                        }
                    }
                    toggleSelection(position);
                }
            }
        }));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView scrolledView, int newState) {
                super.onScrollStateChanged(scrolledView, newState);
                // State 0 is RecyclerView.SCROLL_STATE_IDLE, so the date overlay is hidden one
                // second after scrolling stops.
                if (newState == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dateView.setVisibility(View.GONE);
                        }
                    }, 1000);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView scrolledView, int dx, int dy) {
                super.onScrolled(scrolledView, dx, dy);

                if (recyclerView != null && !contents.isEmpty()) {
                    var adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        if (!recyclerView.isComputingLayout()) {
                            // Paging only follows downward scrolls, because older records are
                            // appended at the end of the list.
                            if (dy > 0) {
                                List<Content> myChats = contents;
                                int visibleItemCount = 0;
                                // Load the next page when one of the last three items is visible
                                if (myChats != null && !myChats.isEmpty() && myChats.size() > 5) {
                                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                                    if (lastVisibleItemPosition != RecyclerView.NO_POSITION) {
                                        try {
                                            // Example: with 20 entries, a last visible position of
                                            // 17 or higher triggers a load, since 17 >= 20 - 3.
                                            if (myChats.size() > lastVisibleItemPosition && lastVisibleItemPosition >= (myChats.size() - 3)) {
                                                visibleItemCount = 1;
                                            }
                                        } catch (IndexOutOfBoundsException e) {
                                            visibleItemCount = 0;
                                        }
                                    }
                                }
                                if (visibleItemCount != 0) {
                                    if (!isLoading) {
                                        // The load is posted so it runs after this scroll callback
                                        // returns rather than inside it.
                                        recyclerView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadMessages();
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
                if (recyclerView != null && !contents.isEmpty() && recyclerView.getAdapter() != null && !recyclerView.isComputingLayout()) {
                    List<Content> myChatLists = contents;
                    // The date overlay only appears for lists above 10 entries and outside
                    // loading, and shows the day of the first visible entry, which can be a header
                    // carrying that day's timestamp.
                    if (myChatLists != null && !myChatLists.isEmpty() && myChatLists.size() > 10 && !isLoading) {
                        int calculatedPosition = layoutManager.findFirstVisibleItemPosition();

                        try {
                            if (calculatedPosition != RecyclerView.NO_POSITION && myChatLists.size() > calculatedPosition) {
                                dateView.setVisibility(View.VISIBLE);
                                dateView.setText(DateUtils2.getDateText(getActivity(), myChatLists.get(calculatedPosition).getTimestamp()));
                            } else {
                                dateView.setVisibility(View.GONE);
                            }
                        } catch (IndexOutOfBoundsException e) {
                            dateView.setVisibility(View.GONE);
                        }


                    }

                }
            }

        });
        // First page; later pages come from scrolling down or from a server-fetch event.
        loadMessages();
    }

    /**
     * Runs after every add, change and remove: it first drops header entries when no entry of
     * another type is left, then shows either the empty view or the grid.
     */
    public final void updateEmptyState() {
        List<Integer> positions = new ArrayList<>();
        if (contents != null && !contents.isEmpty()) {
            // Date headers are removed only when no content item follows them
            boolean allowHeaderRemove = true;
            // Example: [header, item] records positions 0 and 1, stops at the item with the flag
            // false and removes nothing, while a list holding only [header] removes position 0.
            for (int currentPosition = 0; currentPosition < contents.size(); currentPosition++) {
                Content chat = contents.get(currentPosition);
                if (chat != null) {
                    if (chat.getCType() == 12) {
                        allowHeaderRemove = true;
                    } else {
                        allowHeaderRemove = false;
                    }
                    positions.add(currentPosition);
                    if (!allowHeaderRemove)
                        break;
                }
            }
            if (allowHeaderRemove && !positions.isEmpty()) {
                for (int position : positions) {
                    removeItem(position);
                }
            }
        }
        if (contents != null && !contents.isEmpty()) {
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Each call replaces pendingItems with a fresh page and drains it completely before returning,
     * so isLoading is true only inside this call.
     */
    public final void loadMessages() {
        pendingItems = new ArrayList<>();
        // Next page of content types 1 or 5 older than the last loaded item, newest first
        QueryBuilder<Content> builder = DataStore.boxStore.boxFor(Content.class).query();
        Property<Content> cType = ContentEntityInfo.cType;
        builder.equal(cType, 1L);
        builder.or();
        builder.equal(cType, 5L);
        builder.and();
        Property<Content> timestamp = ContentEntityInfo.timestamp;
        builder.less(timestamp, lastTimestamp);
        builder.order(timestamp, QueryBuilder.DESCENDING);
        // Offset 0 and limit 100: a page holds at most the 100 newest records below lastTimestamp.
        pendingItems = builder.build().find(0L, 100L);
        if (pendingItems != null && !pendingItems.isEmpty()) {
            // The page is sorted newest first, so its last element is its oldest.
            long pageOldest = pendingItems.get(pendingItems.size() - 1).getTimestamp();
            isLoading = true;
            drainPendingItems();
            // Draining sets lastTimestamp to the last listed item, which is newer than pageOldest
            // when the oldest records had no local file; the minimum moves past them. Example: a
            // page from 900 down to 500 where 500 is skipped gives 600 from the drain, min gives
            // 500, and the next query asks for records below 500.
            lastTimestamp = Math.min(lastTimestamp, pageOldest);
        }
        // Also runs for an empty page, so a first load with no records shows the empty view.
        updateEmptyState();
    }

    /**
     * Linear scan that returns the first position whose key equals the given one, header entries
     * included, or -1 for a null or empty list or no match.
     */
    public final int indexOfKey(String key) {
        if (contents == null || contents.isEmpty()) return -1;
        for (int currentPosition = 0; currentPosition < contents.size(); currentPosition++) {
            if (contents.get(currentPosition).getKey().equals(key))
                return currentPosition;
        }
        return -1;
    }

    /**
     * Does nothing without an open action mode. Membership uses Content equality through contains
     * and remove, and a new item beyond 100 selected is refused with a toast.
     */
    public void toggleSelection(int position) {
        if (actionMode != null) {
            if (selectedItems.contains(contents.get(position))) {
                selectedItems.remove(contents.get(position));
            } else {
                if (selectedItems.size() < 100) {
                    selectedItems.add(contents.get(position));
                } else
                    Toast.makeText(getActivity(), getString(R.string.max_limit_reached), Toast.LENGTH_SHORT).show();
            }
            // The title shows the count; deselecting the last item finishes the action mode, whose
            // destroy callback clears the selection and redraws every row.
            if (!selectedItems.isEmpty()) {
                actionMode.setTitle("" + selectedItems.size());
                actionMode.invalidate();
                refreshAdapter(position);
            } else {
                actionMode.setTitle("");
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
        }
    }


    /**
     * Moves the head of pendingItems into contents and calls itself for the rest, so recursion
     * depth is the page size plus one, at most 101. The empty case ends the load: it clears
     * isLoading and sets lastTimestamp from the list's last non-header item.
     */
    public final void drainPendingItems() {
        if (pendingItems == null || pendingItems.isEmpty()) {
            isLoading = false;
            if (contents != null && !contents.isEmpty()) {
                // Walk back from the end to the last item that is not a date header
                int count = 1;
                Content lastPage = contents.get(contents.size() - count);
                // Example: a list ending in [item at 600, header] gives count 2 and lastTimestamp
                // 600.
                while (!MediaFiles.isShareableContent(lastPage)) {
                    count++;
                    lastPage = contents.get(contents.size() - count);
                }
                lastTimestamp = lastPage.getTimestamp();
            }
            updateEmptyState();
            return;
        }

        Content chat = pendingItems.get(0);
        if (chat != null) {
            // Records already listed, and records whose local path is not valid, are left out of
            // the grid.
            if (!contents.contains(chat)) {
                String filePath = ContentFileResolver.getLocalPath(chat);
                if (MediaFiles.isValidString(filePath)) {
                    // The item's content is replaced by its local file path before it is shown.
                    chat.setContent(filePath);
                    // Insert a date header when the day changes
                    if (contents.isEmpty() || !DateUtils2.isSameDay(sectionTimestamp, chat.getTimestamp())) {
                        String id = IdGenerator.generateId();
                        Content sectionChat = new Content(chat.getTimestamp(), null, 12, null, null, id, null, -1L, null, -1L, "date_section");
                        contents.add(sectionChat);
                        notifyItemAdded(contents.size() - 1);
                        sectionTimestamp = chat.getTimestamp();
                    }
                    contents.add(chat);
                    notifyItemAdded(contents.size() - 1);
                }
            }
        }
        // The head is removed whether it was added or skipped, so each call shortens the page by
        // one.
        if (pendingItems != null && !pendingItems.isEmpty())
            pendingItems.remove(0);
        drainPendingItems();
    }


    /**
     * Re-points the adapter at the current lists first, because selectedItems is replaced by a new
     * list whenever selection starts or ends; NO_POSITION redraws all rows and runs the
     * empty-state check, any other position redraws one row.
     */
    public void refreshAdapter(int position) {
        adapter.selectedItems = selectedItems;
        adapter.items = contents;
        if (position == RecyclerView.NO_POSITION) {
            if (!recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
                updateEmptyState();
            }
        } else notifyItemUpdated(position);
    }

    /**
     * RecyclerView throws IllegalStateException when notified while computing a layout, so this
     * and the two helpers below skip the whole call then, including the empty-state check.
     */
    public final void notifyItemUpdated(int currentPosition) {
        if (!recyclerView.isComputingLayout()) {
            if (contents != null && !contents.isEmpty()) {
                // Positions at or past the end are ignored.
                if ((contents.size() > currentPosition))
                    adapter.notifyItemChanged(currentPosition);
            }
            updateEmptyState();
        }
    }

    /**
     * Callers add to contents first and then pass the new last index.
     */
    public final void notifyItemAdded(int currentPosition) {
        if (!recyclerView.isComputingLayout()) {
            if (contents != null && !contents.isEmpty()) {
                if (contents.size() > currentPosition)
                    adapter.notifyItemInserted(currentPosition);
            }
            updateEmptyState();
        }
    }

    /**
     * During a layout pass the item stays in contents; otherwise it is removed before the adapter
     * is told, so the adapter's count matches the list.
     */
    public final void removeItem(int currentPosition) {
        if (!recyclerView.isComputingLayout()) {
            if (contents != null && !contents.isEmpty()) {
                if (contents.size() > currentPosition) {
                    contents.remove(currentPosition);
                    adapter.notifyItemRemoved(currentPosition);
                }
            }
            updateEmptyState();
        }
    }

    /**
     * Drives the selection action mode started by a long-press.
     */
    public final ActionMode.Callback actionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.note_multi_select, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
            int menuId = menuItem.getItemId();
            // Delete only opens the confirm dialog; the mode stays open until the dialog's
            // listener finishes it.
            if (menuId == R.id.action_delete) {
                ImageGalleryFragment.this.deleteMessages();
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing these lets the next long-press start a new mode; requireNonNull throws when
            // the activity has no action bar.
            actionMode = null;
            selectionMode = false;
            selectedItems = new ArrayList<>();
            if (getActivity() != null) {
                var activity = ((MediaManagerActivity) getActivity());
                Objects.requireNonNull(activity.getSupportActionBar()).show();
            }
            // A full redraw clears the selection highlights.
            refreshAdapter(RecyclerView.NO_POSITION);
        }
    };

    /**
     * Does nothing when the activity is finishing or nothing is selected; confirming hands this
     * fragment to DeleteConfirmListener, which deletes selectedItems and ends the action mode.
     */
    private void deleteMessages() {
        if (getActivity() == null || getActivity().isFinishing()) return;
        if (selectedItems != null && !selectedItems.isEmpty()) {
            GenericDialog dialog = new GenericDialog(getActivity(), 2, new DeleteConfirmListener(this));
            dialog.setIconForFlags(4);
            dialog.setIconForFlags(4);
            dialog.confirmText = getString(R.string.delete);
            dialog.cancelText = getString(R.string.cancel);
            dialog.message = getString(R.string.want_to_delete_chat);
            dialog.show();
        }
    }
}
