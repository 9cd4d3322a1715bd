/*
 * Displays locally stored Content rows in a RecyclerView, inserting a date header row (cType 12)
 * before each new day and loading further batches from DataStore as the user scrolls down. A
 * floating date card shows the date of the first visible row while scrolling. A long press starts
 * multi-select with an action mode whose delete item hands the selection to DeleteChatCallback.
 * EventBus events received while the fragment is attached update rows in place: removal by key,
 * download and upload progress, and a reload after a server sync. The contents list is shared with
 * the adapter, and each change to it is followed by an adapter notification and
 * removeDateSections, which keeps the empty view in step.
 */
package app.chat;

import android.annotation.SuppressLint;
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
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import app.adapters.DividerItemDecoration;
import app.adapters.DocumentAdapter;
import app.adapters.RecyclerGestureListener;
import app.handlers.DocumentListener;
import app.dialog.GenericDialog;
import app.delete.ContentFileResolver;
import app.emoticon.MediaFiles;
import helpers.IdGenerator;
import app.store.DataStore;
import app.ui.AppPrefs;
import dates.DateUtils2;

import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Passes itself to DocumentAdapter as the DocumentListener.
 */
public class ChatFragment extends Fragment implements DocumentListener {
    public static final int ZERO = 0;
    public CardView dateCard;
    public CustomTextView dateText;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public LinearLayoutCompat emptyContainer;
    public DocumentAdapter adapter;
    /**
     * contents and selectedItems are the same list objects handed to the adapter; selectedItems is
     * replaced with new lists elsewhere, so refreshAdapter hands the current references back to
     * the adapter. pendingItems holds the batch being consumed by drainPending.
     */
    public List<Content> contents, selectedItems, pendingItems;
    public DataStore chatRepository;
    public FirebaseUser currentUser;

    /**
     * Day of the last inserted date header. The first row of an empty list always gets one.
     */
    public long lastDateTimestamp = System.currentTimeMillis();
    /**
     * True from the first long press on a content row until onDestroyActionMode resets it.
     */
    public boolean selectionMode = false;
    public ActionMode actionMode;
    /**
     * Holds the last upload progress read from an event, or -1 when the event has no progress
     * extra.
     */
    public int uploadProgress = ZERO;
    /**
     * Cursor passed to the query in loadMessages; starts at the current time and moves to older
     * timestamps as batches are drained.
     */
    public long lastTimestamp = System.currentTimeMillis();
    /**
     * True while a batch is being drained, so the scroll listener neither starts another load nor
     * updates the date card in that time.
     */
    public boolean loadingMore = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_document, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with unregister in onDetach, so handleEvents only runs while the fragment is
        // attached.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        String coupleRoomKey = AppPrefs.getStringPrefOrNull("coupleRoomKey");
        // Without a signed-in user and a stored room key the method returns before any setup, so
        // the adapter and the lists stay null.
        if (currentUser == null || coupleRoomKey == null || getActivity() == null) return;
        dateCard = view.findViewById(R.id.card_date);
        dateText = view.findViewById(R.id.tv_date);
        recyclerView = view.findViewById(R.id.recycler_document_view);
        emptyContainer = view.findViewById(R.id.empty_container);
        chatRepository = DataStore.getInstance();
        contents = new ArrayList<>();
        selectedItems = new ArrayList<>();
        // The adapter reads the same contents and selectedItems lists, so rows added here appear
        // once the adapter is notified.
        adapter = new DocumentAdapter(contents, selectedItems, getActivity(), this);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Change animations are off so the frequent notifyItemChanged calls from progress events
        // redraw a row without animating the change each time.
        if (animator instanceof androidx.recyclerview.widget.SimpleItemAnimator) {
            ((androidx.recyclerview.widget.SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        recyclerView.addOnItemTouchListener(new RecyclerGestureListener(getActivity(), recyclerView, new RecyclerGestureListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps only change the selection while selection mode is on, and date header rows
                // can never be selected.
                if (selectionMode && contents.get(position).getCType() != 12) {
                    toggleSelection(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // The first long press on a content row starts selection mode: a fresh selection
                // list, the activity's action bar hidden, and an action mode whose destroy
                // callback shows the bar again.
                if (contents.get(position).getCType() != 12 && !selectionMode) {
                    selectedItems = new ArrayList<>();
                    selectionMode = true;
                    if(actionMode == null) {
                        if(getActivity() != null && getActivity() != null) {
                            ((MediaManagerActivity)getActivity()).getSupportActionBar().hide();
                            if (getActivity() != null) {
                                actionMode = getActivity().startActionMode(actionModeCallback);
                            }
                        }
                    }
                }
                // Runs for every long press on a content row; toggleSelection does nothing while
                // no action mode exists.
                if (contents.get(position).getCType() != 12) toggleSelection(position);
            }
        }));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView scrolledView, int dx, int dy) {
                super.onScrolled(scrolledView, dx, dy);
                // Skips the work while RecyclerView is computing layout, when adapter
                // notifications are not allowed.
                if (recyclerView != null && !contents.isEmpty() && recyclerView.getAdapter() != null && !recyclerView.isComputingLayout()) {
                    if (dy > ZERO) {
                        // load the next page once one of the last five items is visible
                        boolean isLastItemDisplaying = false;
                        // Paging is only considered once the list holds more than 10 rows.
                        // Example: with 40 rows, a last visible position from 35 to 39 triggers a
                        // load, but 34 does not.
                        if (contents != null && !contents.isEmpty() && contents.size() > 10) {
                            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                            if (lastVisibleItemPosition != RecyclerView.NO_POSITION) {
                                try {
                                    isLastItemDisplaying = contents.size() > lastVisibleItemPosition && lastVisibleItemPosition >= contents.size() - 5;
                                } catch (IndexOutOfBoundsException e) {
                                    isLastItemDisplaying = false;
                                }
                            }
                        }
                        // Posted so that loadMessages, which changes the list and notifies the
                        // adapter, runs after this scroll callback has returned.
                        if (isLastItemDisplaying && !loadingMore) recyclerView.post(() -> loadMessages());
                    }
                    if (recyclerView != null && !contents.isEmpty() && recyclerView.getAdapter() != null && !recyclerView.isComputingLayout()) {
                        boolean isItemMoreThanTen = contents != null && !contents.isEmpty() && contents.size() > 10;
                        // The card shows the date label of the first visible row, but only with
                        // more than 10 rows and while no batch is being loaded.
                        if (isItemMoreThanTen && !loadingMore) {
                            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                            try {
                                if (firstVisibleItemPosition != RecyclerView.NO_POSITION && contents.size() > firstVisibleItemPosition) {
                                    dateCard.setVisibility(View.VISIBLE);
                                    dateText.setText(DateUtils2.formatDateLabel(getActivity(), contents.get(firstVisibleItemPosition).getTimestamp()));
                                } else dateCard.setVisibility(View.GONE);
                            } catch (IndexOutOfBoundsException e) {dateCard.setVisibility(View.GONE);}
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView scrolledView, int newState) {
                super.onScrollStateChanged(scrolledView, newState);
                // Once scrolling stops, the card is hidden after one second; the Handler uses the
                // main looper because this callback runs on the UI thread.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) new Handler().postDelayed(new Runnable() {@Override public void run() {dateCard.setVisibility(View.GONE);}}, 1000);
            }
        });
        // The first load uses lastTimestamp as initialised to the current time.
        loadMessages();
    }

    /**
     * MAIN_ORDERED queues each event onto the main thread, so all list and adapter changes below
     * happen on the UI thread.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void handleEvents(EventIntent intent) {
        if (intent != null && intent.getMessageIntent() != null) {
            if(intent.getMessageIntent().getAction() != null) {
                //CHAT DELETE
                if(AppUtils.isMessageAction(intent, "com.example.withu.message.chat")) {
                    String key;
                    String chatType = intent.getMessageIntent().getStringExtra("chat_type");
                    if(chatType != null) {
                        try {
                            if(chatType.equals("chat_delete")) {
                                key = intent.getMessageIntent().getStringExtra("delete_message");
                                if(key != null && !key.isEmpty()) {
                                    int index = indexOfKey(key);
                                    if(index != -1) removeItem(index);
                                }
                            }
                        } catch (Exception e) {e.printStackTrace();}
                    }
                }

                // Unless the response is download_failed, a completed download marks its row with
                // progress 101, the value also set when an upload completes. A failed download
                // shows a dialog that uses the event's message, or the default download_failed
                // string when the message is empty.
                if(AppUtils.isMessageAction(intent, "com.example.withu.download_complete")) {
                    String key = intent.getMessageIntent().getStringExtra("key");
                    String downloadResponse = intent.getMessageIntent().getStringExtra("download_response");
                    String downloadMessage = intent.getMessageIntent().getStringExtra("download_message");
                    if(MediaFiles.isValidString(key)) {
                        if(getActivity() != null && !getActivity().isFinishing()) {
                            int index = indexOfKey(key);
                            if(index != -1 && !"download_failed".equals(downloadResponse)) {
                                contents.get(index).setProgress(101);
                                notifyItemUpdated(index);
                            }
                        }
                    }
                    if(MediaFiles.isValidString(downloadResponse)) {
                        if(downloadResponse.equals("download_failed")) {
                            if(getActivity() != null && !getActivity().isFinishing()) {
                                String errorMsg = !MediaFiles.isValidString(downloadMessage) ? getString(R.string.download_failed) : downloadMessage;
                                GenericDialog dialog = new GenericDialog(getActivity(), 1, new GenericDialog.GenericDialogListener() {
                                    @Override
                                    public void onConfirm(boolean executeTask) {

                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                                dialog.setIconForFlags(2);
                                dialog.message = getString(R.string.download);
                                dialog.message = errorMsg;
                                dialog.show();
                            }
                        }
                    }
                }

                // Download progress events set the matching row's progress, which defaults to 0
                // when the extra is missing.
                if(AppUtils.isMessageAction(intent, "com.example.withu.download_update")) {
                    Intent messageIntent = intent.getMessageIntent();
                    if (messageIntent != null) {
                        String key = messageIntent.getStringExtra("key");
                        int progress = messageIntent.getIntExtra("download_progress", ZERO);
                        if (key != null && !requireActivity().isFinishing()) {
                            int index = indexOfKey(key);
                            if (index != -1) {
                                contents.get(index).setProgress(progress);
                                notifyItemUpdated(index);
                            }
                        }
                    }
                }

                if(AppUtils.isMessageAction(intent, "com.example.withu.message.chat")) {
                    String chatType = intent.getMessageIntent().getStringExtra("chat_type");
                    if(chatType != null) {
                        try {
                            if(chatType.equals("chat_delete")) {
                                String key = intent.getMessageIntent().getStringExtra("delete_message");
                                if(key != null && !key.isEmpty()) {
                                    int index = indexOfKey(key);
                                    if(index != -1) removeItem(index);
                                }
                            }
                        } catch (Exception e) {e.printStackTrace();}
                    }
                }

                boolean isRestore = intent.getMessageIntent().getAction().equalsIgnoreCase("com.example.withu.restore");

                // When a chat event reports that the server fetch is complete, the next batch is
                // loaded from the current lastTimestamp.
                if(intent.getMessageIntent().getAction().equalsIgnoreCase("com.example.withu.message.chat")) {
                    boolean messageSyncComplete = intent.getMessageIntent().getBooleanExtra("fetch_server_chat_complete", false);
                    if(messageSyncComplete) {
                        if(getActivity() != null && !getActivity().isFinishing() && recyclerView != null) loadMessages();
                    }
                }

                // Upload events are matched by upload_task_id against row keys; these returns
                // leave handleEvents, which is fine because this is the last block.
                if(AppUtils.isMessageAction(intent, "com.example.withu.upload.progress.action")) {
                    String uploadTaskId = intent.getMessageIntent().getStringExtra("upload_task_id");
                    if(uploadTaskId == null) return;

                    int index = indexOfKey(uploadTaskId);
                    if(index == -1) return;

                    String uploadStatus = intent.getMessageIntent().getStringExtra("upload_status");
                    if(uploadStatus != null) {
                        if (uploadStatus.equalsIgnoreCase("upload_progress")) {
                            uploadProgress = intent.getMessageIntent().getIntExtra("upload_current_progress", -1);
                            contents.get(index).setStatus("pending");
                            contents.get(index).setProgress(uploadProgress);
                            // The pending status and the progress are stored through
                            // chatRepository as well as shown.
                            chatRepository.saveContent(contents.get(index), false);
                            notifyItemUpdated(index);
                        } else if (uploadStatus.equalsIgnoreCase("upload_completed")) {
                            uploadProgress = intent.getMessageIntent().getIntExtra("upload_current_progress", -1);
                            if (index != -1) {
                                // On completion the row becomes sent with progress 101, and the
                                // repository is told through sendUploadCompleted.
                                contents.get(index).setStatus("sent");
                                contents.get(index).setProgress(101);
                                chatRepository.sendUploadCompleted(contents.get(index));
                                notifyItemUpdated(index);
                            }
                        } else if (uploadStatus.equalsIgnoreCase("upload_failed")) {
                            // On failure only the in-memory row's status changes before the row is
                            // redrawn.
                            contents.get(index).setStatus("failed");
                            notifyItemUpdated(index);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the empty container in place of the list whenever contents is null or empty.
     */
    public final void updateEmptyState() {
        if(contents == null || contents.isEmpty()) {
            emptyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    // removes the date headers when the list holds nothing but date headers
    public final void removeDateSections() {
        ArrayList<Integer> sectionsToRemove = new ArrayList<>();
        if (contents != null && !contents.isEmpty()) {
            // Example: for [header, header] both indices are collected and the flag stays true, so
            // both rows are removed. For [header, message] the loop collects 0 and 1, then stops
            // with the flag false, so nothing is removed.
            boolean isDateSection = true;
            for (int i = 0; i < contents.size(); i++) {
                Content content = contents.get(i);
                if (content != null) {
                    isDateSection = content.getCType() == 12;
                    sectionsToRemove.add(i);
                    if (!isDateSection) break;
                }
            }
            if(isDateSection && !sectionsToRemove.isEmpty()) {
                for(int index : sectionsToRemove) {removeItem(index);}
            }
        }
        // Runs after almost every list change, so the empty view always follows the list.
        updateEmptyState();
    }

    public final void loadMessages() {
        List<Content> batch;
        pendingItems = new ArrayList<>();
        // Builds the query on the Content box from the cType values 14 and 13 and the
        // lastTimestamp cursor, then reads the result with the arguments 0 and 100.
        QueryBuilder builder = DataStore.boxStore.j(Content.class).e();
        builder.r(ContentEntityInfo.cType, 14L);
        builder.n(3);
        builder.r(ContentEntityInfo.cType, 13L);
        builder.n(2);
        builder.z(ContentEntityInfo.timestamp, lastTimestamp);
        builder.U(ContentEntityInfo.timestamp, 1);
        batch = builder.c().r(0L, 100L);
        // pendingItems is the batch list itself, so drainPending uses it up by removing its first
        // element each time.
        pendingItems = batch;
        if (batch != null && !batch.isEmpty()) {
            // This is read before draining because drainPending removes every element from this
            // same list.
            long batchOldest = batch.get(batch.size() - 1).getTimestamp();
            // Set before draining so that scroll events fired by the inserts do not start a second
            // load.
            loadingMore = true;
            drainPending();
            // drainPending has already set lastTimestamp from the last shareable row; Math.min
            // keeps the smaller value. Example: the drain sets 1000 and batchOldest is 900, so the
            // cursor becomes 900.
            lastTimestamp = Math.min(lastTimestamp, batchOldest);
        }
        // Also updates the empty state when the query returned nothing.
        removeDateSections();
    }

    /**
     * Handles the first pending item, removes it, then calls itself until the queue is empty, so
     * the recursion is as deep as the batch is long. The final call clears loadingMore and moves
     * lastTimestamp to the newest shareable row.
     */
    public final void drainPending() {
        if (pendingItems != null && !pendingItems.isEmpty()) {
            Content content = pendingItems.get(0);
            // A row already in contents, judged by Content's equals, is not added again.
            if (content != null && !contents.contains(content)) {
                String resolvedPath = ContentFileResolver.getLocalPath(content);
                // A row is dropped when ContentFileResolver gives no valid local path; otherwise
                // its content is replaced by that path.
                if (MediaFiles.isValidString(resolvedPath)) {
                    content.setContent(resolvedPath);
                    int insertStart = contents.size();
                    // A header goes in when the list is empty or the row falls on a different day
                    // from the last header. Example: rows on days A, A, B give header A, A, A,
                    // header B, B.
                    if (contents.isEmpty() || !DateUtils2.isSameDay(lastDateTimestamp, content.getTimestamp())) {
                        // The header row has cType 12, the row's timestamp, a freshly generated id
                        // and the date_section tag.
                        Content dateHeader = new Content(content.getTimestamp(), null, 12, null, null, IdGenerator.generateId(), null, 0, null, 0, "date_section");
                        contents.add(dateHeader);
                        lastDateTimestamp = content.getTimestamp();
                    }
                    contents.add(content);
                    int insertPosition = contents.size() - 1;
                    // During a layout pass the rows are still added to contents, but the adapter
                    // is not notified.
                    if (!recyclerView.isComputingLayout()) {
                        // The range covers the header and the row together. Example: with 5 rows
                        // before, a header and a row are added, so 2 items are announced starting
                        // at 5.
                        if (contents != null && !contents.isEmpty() && contents.size() > insertPosition) adapter.notifyItemRangeInserted(insertStart, contents.size() - insertStart);
                        removeDateSections();
                    }
                }
            }
            // The first element is removed whether or not it was added to the list, so every
            // pending item is consumed.
            if (pendingItems != null && !pendingItems.isEmpty()) pendingItems.remove(0);
            drainPending();
        } else {
            loadingMore = false;
            if (contents != null && !contents.isEmpty()) {
                Content last = null;
                int index = 1;
                // index starts at 1 (the last row) and grows until MediaFiles.isShareableContent
                // accepts a row; that row's timestamp becomes the new cursor.
                do {
                    last = contents.get(contents.size() - index);
                    index++;
                } while (!MediaFiles.isShareableContent(last));
                lastTimestamp = last.getTimestamp();
            }
            updateEmptyState();
        }
    }

    /**
     * The menu comes from note_multi_select; only action_delete is handled, and false is returned
     * for any other item.
     */
    public final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.note_multi_select, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return true; }

        @SuppressLint("NonConstantResourceId")
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int i = item.getItemId();

            // delete
            if (i == R.id.action_delete) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (selectedItems != null && !selectedItems.isEmpty()) {
                        // The delete confirmation dialog is shown only when something is selected;
                        // DeleteChatCallback performs the deletion when it is confirmed.
                        GenericDialog dialog = new GenericDialog(getActivity(), 2, new DeleteChatCallback(ChatFragment.this));
                        dialog.setIconForFlags(4);
                        dialog.confirmText = getString(R.string.delete);
                        dialog.cancelText = getString(R.string.cancel);
                        dialog.message = getString(R.string.want_to_delete_chat);
                        dialog.show();
                    }
                }
                return true;
            }

            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Ending the action mode clears the selection and selection mode, shows the action bar
            // again and refreshes the whole list so the adapter gets the empty selection.
            actionMode = null;
            selectionMode = false;
            selectedItems = new ArrayList<>();
            if(getActivity() != null) ((MediaManagerActivity)getActivity()).getSupportActionBar().show();
            refreshAdapter(-1);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any open selection is ended when a result comes back to this fragment.
        if(actionMode != null) actionMode.finish();
    }

    /**
     * A linear scan that returns the first row whose key matches, or -1 when nothing matches;
     * header rows take part through their generated keys.
     */
    public final int indexOfKey(String acknowledgeKey) {
        if(contents != null && !contents.isEmpty()) {
            for (int i = 0; i < contents.size(); i++) {
                Content m = contents.get(i);
                if (m.getKey().equals(acknowledgeKey)) return i;
            }
        }
        return -1;
    }

    /**
     * An index of -1 rebinds the whole list; any other index updates only that row. Either way the
     * adapter first gets the current list references.
     */
    public void refreshAdapter(int index) {
        adapter.selectedItems = selectedItems;
        adapter.items = contents;
        if(index == -1) {
            if(!recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
                removeDateSections();
            }
        }
        else notifyItemUpdated(index);
    }

    /**
     * Does nothing while no action mode exists. At most 100 rows can be selected, and a toast
     * appears when the cap is reached. The title shows the selection count, and removing the last
     * selected row finishes the action mode.
     */
    public void toggleSelection(int position) {
        if(actionMode != null) {
            if (selectedItems.contains(contents.get(position))) selectedItems.remove(contents.get(position));
            else {
                if (selectedItems.size() < 100) selectedItems.add(contents.get(position));
                else Toast.makeText(getActivity(), getString(R.string.max_limit_reached), Toast.LENGTH_SHORT).show();
            }
            if (!selectedItems.isEmpty()) {
                actionMode.setTitle(new StringBuilder("").append(selectedItems.size()).toString());
                actionMode.invalidate();
                refreshAdapter(position);
            } else {
                actionMode.setTitle("");
                if(actionMode != null) actionMode.finish();
            }
        }
    }

    /**
     * During a layout pass the row is neither removed nor announced; an out-of-range index changes
     * nothing, but the date headers are still checked.
     */
    public final void removeItem(int index) {
        if(!recyclerView.isComputingLayout()) {
            if(contents != null && !contents.isEmpty() && contents.size() > index) {
                contents.remove(index);
                adapter.notifyItemRemoved(index);
            }
            removeDateSections();
        }
    }

    /**
     * Redraws one row when the index is in range, then runs the same header and empty-state check
     * as every other list change.
     */
    public final void notifyItemUpdated(int index) {
        if(!recyclerView.isComputingLayout()) {
            if(contents != null && !contents.isEmpty() && contents.size() > index) adapter.notifyItemChanged(index);
            removeDateSections();
        }
    }
}
