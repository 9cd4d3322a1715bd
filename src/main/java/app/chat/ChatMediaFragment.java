/*
 * Shows the couple's chat media in a three-column grid, reading Content records from the local
 * DataStore in batches that page backward from oldestTimestamp and inserting a full-width date row
 * whenever the day changes. loadMessages fills loadedItems, and processPendingContent drains it
 * one item at a time into contents. Every later list change goes through updateItem, removeItem or
 * refreshAdapter, which call removeOrphanDateSections and through it updateEmptyState. Event bus
 * messages, received between onAttach and onDetach, patch download and upload progress, drop
 * deleted items and trigger reloads. A long press starts an action mode whose selectedItems list
 * feeds DeleteConfirmListener2.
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
import app.delete.ContentFileResolver;
import app.dialog.GenericDialog;
import app.emoticon.MediaFiles;
import io.objectbox.Property;
import app.store.DataStore;
import dates.DateUtils2;
import app.ui.AppPrefs;
import helpers.IdGenerator;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;

public class ChatMediaFragment extends Fragment {
    public RecyclerView recyclerView;
    public LinearLayoutCompat emptyContainer;
    public GridLayoutManager layoutManager;
    public GalleryAdapter adapter;
    public CustomTextView dateText;
    /**
     * Non-null only while the multi-select action mode runs; onDestroyActionMode sets it back to
     * null, and toggleSelection does nothing while it is null.
     */
    public ActionMode actionMode;
    /**
     * Menu captured in onCreateActionMode for the running action mode.
     */
    public Menu menu;
    public FirebaseUser currentUser;

    /**
     * Replaced with a fresh list when a long press starts selection mode and when the action mode
     * ends, so refreshAdapter must hand the current reference to the adapter again.
     */
    public List<Content> selectedItems;
    /**
     * Backing list shared with the adapter, mixing media rows and date rows (cType 12). It is
     * created only in onViewCreated after the sign-in and couple-key check, so it stays null
     * otherwise.
     */
    public List<Content> contents;
    /**
     * Queue for the batch being drained; processPendingContent consumes it from index 0 until it
     * is empty.
     */
    public List<Content> loadedItems;
    /**
     * Set only in onViewCreated; loadMessages throws if it is still null.
     */
    public DataStore repository;

    /**
     * Timestamp of the newest date row added; each incoming item is compared with it by day to
     * decide whether a new header is needed.
     */
    public long lastSectionTimestamp =System.currentTimeMillis();
    public boolean selectionMode =false;
    /**
     * Last upload progress read from an event, or -1 when the extra is missing.
     */
    public int currentProgress =0;
    /**
     * Paging cursor for loadMessages. After each batch it becomes the timestamp of the last
     * shareable row in contents, and never increases because of the Math.min in loadMessages.
     */
    public long oldestTimestamp = System.currentTimeMillis();
    /**
     * True while a batch is being drained; while it is set, onScrolled neither posts another load
     * nor shows the date label.
     */
    public boolean loading=false;

    /**
     * Handle all incoming event bus events on main thread
     *
     * @param event contains data to be passed to main thread
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void handleEvents(final EventIntent event) {
        // The action checks below are independent ifs rather than else-ifs, so one event can run
        // several blocks.
        if (event != null && event.getMessageIntent()!=null && event.getMessageIntent().getAction()!=null) {
            if(AppUtils.isMessageAction(event,"com.example.withu.message.chat")){
                String chatType=event.getMessageIntent().getStringExtra("chat_type");
                if(chatType!=null){
                    try {
                        if (chatType.equals("chat_delete")) {
                            String messageKey = event.getMessageIntent().getStringExtra("delete_message");
                            if (messageKey != null && !messageKey.isEmpty()) {
                                // Returns -1 when contents is still null, for example when an
                                // event arrives after onAttach but before onViewCreated, so
                                // nothing is removed then.
                                int index = findPositionByKey(messageKey);
                                if(index!=-1){
                                    removeItem(index);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // for receiving downloaded content
            if (AppUtils.isMessageAction(event, "com.example.withu.download_complete")) {
                // The key is matched against content keys, so a download's key equals the key of
                // the row it updates.
                String key = event.getMessageIntent().getStringExtra("key");
                String status = event.getMessageIntent().getStringExtra("download_response");
                String message = event.getMessageIntent().getStringExtra("download_message");
                if (MediaFiles.isValidString(key)) {
                    if(getActivity()!=null && !getActivity().isFinishing()) {
                        int index =findPositionByKey(key);
                        // A failed download is not marked complete, but it still reaches the
                        // failure dialog below.
                        if(index!=-1 && !"download_failed".equals(status)){
                            // Progress 101 is the same value the upload-completed branch uses to
                            // mark a finished transfer.
                            contents.get(index).setProgress(101);
                            updateItem(index);
                        }
                    }
                }

                if (MediaFiles.isValidString(status)) {
                    if (status.equals("download_failed")) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            final String messageToShow;
                            // When the event carries no usable message, the generic
                            // download_failed string is shown instead.
                            if (!MediaFiles.isValidString(message)) {
                                messageToShow = getString(R.string.download_failed);
                            } else {
                                messageToShow = message;
                            }
                            GenericDialog failedDialog = new GenericDialog(getActivity(), 1, new GenericDialog.GenericDialogListener() {
                                @Override
                                public void onConfirm(boolean isSelected) {

                                }

                                /**
                                 * called if generic dialog cancelled
                                 */
                                @Override
                                public void onCancel() {

                                }
                            });
                            failedDialog.setIconForFlags(2);
                            failedDialog.message = getString(R.string.download);
                            failedDialog.message = messageToShow;
                            failedDialog.show();
                        }
                    }
                }
            }
            // for notifying the download progress(updates)
            if (AppUtils.isMessageAction(event, "com.example.withu.download_update")) {
                Intent intent = event.getMessageIntent();
                if (intent != null) {
                    String key = intent.getStringExtra("key");
                    int progress = intent.getIntExtra("download_progress", 0);
                    if (key != null) {
                        // requireActivity throws IllegalStateException when detached; the
                        // subscription lasts only from onAttach to onDetach, so events arrive here
                        // while attached.
                        if (!requireActivity().isFinishing()) {
                            int index = findPositionByKey(key);
                            if (index != -1) {
                                // Progress defaults to 0 when the event has no download_progress
                                // extra.
                                contents.get(index).setProgress(progress);
                                updateItem(index);
                            }
                        }
                    }
                }
            }
            if(AppUtils.isMessageAction(event,"com.example.withu.message.chat")){
                String chatType=event.getMessageIntent().getStringExtra("chat_type");
                if(chatType!=null){
                    try {
                        if (chatType.equals("chat_delete")) {
                            String messageKey = event.getMessageIntent().getStringExtra("delete_message");
                            if (messageKey != null && !messageKey.isEmpty()) {
                                int index = findPositionByKey(messageKey);
                                if(index!=-1){
                                    removeItem(index);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if(event.getMessageIntent().getAction().equalsIgnoreCase("com.example.withu.restore")){
            }
            if(event.getMessageIntent().getAction().equalsIgnoreCase("com.example.withu.message.chat")){
                // A completed server fetch loads the next local batch below oldestTimestamp.
                boolean fetchFromServerComplete=event.getMessageIntent().getBooleanExtra("fetch_server_chat_complete",false);
                if(fetchFromServerComplete){
                    // A non-null repository means onViewCreated passed its sign-in and couple-key
                    // check.
                    if(getActivity()!=null && !getActivity().isFinishing() && repository!=null){
                        loadMessages();
                    }
                }
            }
            if(AppUtils.isMessageAction(event,"com.example.withu.upload.progress.action")){
                String uploadTaskId = event.getMessageIntent().getStringExtra("upload_task_id");
                if(uploadTaskId!=null){
                    // An upload is tracked by its task id, which is looked up as a content key.
                    int index =findPositionByKey(uploadTaskId);
                    if(index != -1){
                        String uploadStatus = event.getMessageIntent().getStringExtra("upload_status");
                        if(uploadStatus!=null){
                            if(uploadStatus.equalsIgnoreCase("upload_progress")){
                                currentProgress=event.getMessageIntent().getIntExtra("upload_current_progress",-1);
                                // Progress and the pending status are saved to the repository, so
                                // a reload shows the in-progress state.
                                contents.get(index).setStatus("pending");
                                contents.get(index).setProgress(currentProgress);
                                repository.saveContent(contents.get(index),false);
                                updateItem(index);
                            }else if(uploadStatus.equalsIgnoreCase("upload_completed")){
                                // Reads the final progress into currentProgress, but the row is
                                // set to 101 regardless of that value.
                                currentProgress=event.getMessageIntent().getIntExtra("upload_current_progress",-1);
                                if(index!=-1){
                                    contents.get(index).setStatus("sent");
                                    contents.get(index).setProgress(101);
                                    repository.saveContent(contents.get(index), false);
                                    updateItem(index);
                                }
                            }else if(uploadStatus.equalsIgnoreCase("upload_failed")){
                                // Failure changes only the in-memory row; unlike the other two
                                // branches it is not saved to the repository.
                                contents.get(index).setStatus("failed");
                                updateItem(index);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called when a fragment is first attached to its context.
     * {@link #onCreate(Bundle)} will be called after this.
     *
     * @param context
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Registration here pairs with unregistering in onDetach, so events can arrive before the
        // views and lists exist.
        EventBus.getDefault().register(this);
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null (which
     * is the default implementation).  This will be called between
     * {@link #onCreate(Bundle)} and {@link #onViewCreated(View, Bundle)}.
     * <p>
     *
     * @param inflater
     * @param container
     * @param savedInstanceState@return Return the View for the fragment's UI, or null.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_video_gallery, container, false);
    }

    /**
     * Called when the fragment is no longer attached to its activity.  This
     * is called after {@link #onDestroy()}.
     */
    @Override
    public void onDetach() {
        // Unregistered before super.onDetach so no event is delivered to a detached fragment.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a signed-in user and a stored couple room key, the whole setup is skipped: the
        // views, lists and repository stay null and nothing is loaded.
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        final String coupleKey = AppPrefs.getStringPrefOrNull("coupleRoomKey");
        if (currentUser != null && coupleKey !=null) {
            dateText=view.findViewById(R.id.tv_date);
            emptyContainer = view.findViewById(R.id.empty_container);
            recyclerView = view.findViewById(R.id.recycler_video_view);

            repository=DataStore.getInstance();
            contents=new ArrayList<>();
            selectedItems=new ArrayList<>();
            // The adapter gets the same contents and selectedItems instances, so in-place edits to
            // contents are visible to it without reassigning.
            adapter=new GalleryAdapter(getActivity(),contents,selectedItems);
            layoutManager = new GridLayoutManager(getActivity(), 3);
            // Date rows (view type 12) take all three spans and media rows take one. For example,
            // a date row followed by four items lays out as one full-width row, then a row of
            // three, then a row of one.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return adapter.getItemViewType(position) == 12 ? 3 : 1; // 3 spans for full width, 1 for others
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            recyclerView.addOnItemTouchListener(new RecyclerGestureListener(getActivity(), recyclerView, new RecyclerGestureListener.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Taps act only in selection mode and never select a date row.
                    if(selectionMode && contents.get(position).getCType()!=12){
                        toggleSelection(position);
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    // A long press on a media row enters selection mode once: it starts a new
                    // selection list, hides the host MediaManagerActivity's action bar and starts
                    // the action mode. It then toggles the pressed row as well.
                    if(contents.get(position).getCType()!=12) {
                        if(!selectionMode) {
                            selectedItems=new ArrayList<>();
                            selectionMode = true;
                            if (actionMode == null) {
                                if(getActivity()!=null) {
                                    ((MediaManagerActivity) getActivity()).getSupportActionBar().hide();
                                    actionMode = getActivity().startActionMode(actionModeCallback);
                                }
                            }
                        }
                        toggleSelection(position);
                    }
                }
            }));
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Each idle state posts a separate one-second delay that hides the floating
                    // date label.
                    if(newState==RecyclerView.SCROLL_STATE_IDLE){
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dateText.setVisibility(View.GONE);
                            }
                        }, 1000);
                    }
                }
                @Override
                public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                    super.onScrolled(view, dx, dy);
                    // Skips the paging and label logic when the list is empty or a layout pass is
                    // running.
                    if (recyclerView == null || contents.isEmpty() || recyclerView.getAdapter() == null || recyclerView.isComputingLayout()) {
                        // Wait for layout to finish
                        return;
                    }
                    // Only downward scrolling can trigger the next batch.
                    if (dy > 0) { // scrolling down
                        boolean shouldLoadMore = false;

                            // normal scroll logic
                            if (contents != null && !contents.isEmpty() && contents.size() > 5) {
                                int lastVisibleIndex = layoutManager.findLastVisibleItemPosition();
                                if (lastVisibleIndex != RecyclerView.NO_POSITION) {
                                    try {
                                        // Loads more once the last visible position is within the
                                        // final three rows. For example, with 30 rows, positions
                                        // 27 to 29 trigger it; lists of five rows or fewer never
                                        // page from scrolling.
                                        if (contents.size() > lastVisibleIndex && lastVisibleIndex >= contents.size() - 3) {
                                            shouldLoadMore = true;
                                        }
                                    } catch (IndexOutOfBoundsException e) {
                                        // Fail-safe if list changes unexpectedly
                                    }
                                }
                            }
                        if (shouldLoadMore) {
                            if(!loading) {
                                // Posted to the RecyclerView so the load and its adapter
                                // notifications run after this scroll callback returns, not during
                                // it.
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadMessages();
                                    }
                                });
                            }
                        }
                    }
                    if (recyclerView == null || contents.isEmpty() || recyclerView.getAdapter() == null || recyclerView.isComputingLayout()) {
                        // Wait for layout to finish
                        return;
                    }
                    // Show the date of the first visible item
                    if (contents != null && !contents.isEmpty() && contents.size() > 10 && !loading) {
                        int firstVisibleIndex = layoutManager.findFirstVisibleItemPosition();

                        try {
                            if (firstVisibleIndex != RecyclerView.NO_POSITION && contents.size() >firstVisibleIndex) {
                                dateText.setVisibility(View.VISIBLE);
                                dateText.setText(DateUtils2.getDateLabel(getActivity(), contents.get(firstVisibleIndex).getTimestamp()));
                            } else {
                                dateText.setVisibility(View.GONE);
                            }
                        } catch (IndexOutOfBoundsException e) {
                            dateText.setVisibility(View.GONE);
                        }
                    }
                }
            });
            // Loads the first batch, starting from the creation-time value of oldestTimestamp.
            loadMessages();
        }
    }




    public final void updateEmptyState() {
        // This method checks whether there is any media data loaded.
        // Based on the result, it controls the visibility of the empty view container
        // and the RecyclerView.
        if(contents ==null ||contents.isEmpty()) {
            emptyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        else {
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes date rows only when the list holds no media row at all. The scan collects indices
     * from the start until it meets a non-date row: [date, media] stops with itemIsDate false and
     * removes nothing, while [date, date] leaves both indices collected and removes them.
     */
    public final void removeOrphanDateSections() {
        ArrayList<Integer> dateSectionsToRemove = new ArrayList<>();
        // Starts true so a list made only of date rows (or only null rows) counts as orphaned; an
        // empty list never enters the loop.
        boolean itemIsDate = true;

        if(contents!=null && !contents.isEmpty()){
            for (int i = 0; i < contents.size(); i++) {
                Content content = contents.get(i);
                if (content != null) {
                    itemIsDate = content.getCType()==12;
                    dateSectionsToRemove.add(i);
                    if (!itemIsDate) {
                        break;
                    }
                }
            }

            if (itemIsDate && !dateSectionsToRemove.isEmpty()) {
                for (Integer index : dateSectionsToRemove) {
                    // removeItem calls back into this method, so each removal runs the scan again.
                    removeItem(index);
                }
            }
        }

        // Always runs, so the empty view is updated after every list change that goes through this
        // method.
        updateEmptyState();
    }

    public final void loadMessages(){
        loadedItems = new ArrayList<>();
        // Fails fast with NullPointerException when onViewCreated skipped setup.
        Objects.requireNonNull(repository);
        // Query the next batch of up to 100 items before oldestTimestamp
        QueryBuilder builder = DataStore.boxStore.j(Content.class).e();
        Property<Content> typeProperty = ContentEntityInfo.cType;
        builder.r(typeProperty, 2L);
        builder.n(3);
        builder.r(typeProperty, 6L);
        builder.n(2);
        Property<Content> timestampProperty = ContentEntityInfo.timestamp;
        builder.z(timestampProperty, oldestTimestamp);
        builder.U(timestampProperty, 1);
        // The raw query result becomes the queue that processPendingContent drains.
        List list = builder.c().r(0L, 100L);
        loadedItems=list;
        if(loadedItems!=null && !loadedItems.isEmpty() ) {
            // Read before draining, because processPendingContent removes every item from
            // loadedItems.
            long batchOldest = loadedItems.get(loadedItems.size() - 1).getTimestamp();
            loading=true;
            processPendingContent();
            // Keeps the cursor from moving forward. For example, if draining left oldestTimestamp
            // at 1200 and the batch's last item is at 1000, the cursor becomes 1000.
            oldestTimestamp = Math.min(oldestTimestamp, batchOldest);
        }


        // Runs even for an empty batch, so the empty view still appears when nothing is stored.
        removeOrphanDateSections();
    }

    /**
     * Finds the index of a Message in the contents list based on its key.
     *
     * @param messageKey the key of the message to find
     * @return the index of the message, or -1 if not found
     */
    public final int findPositionByKey(String messageKey) {
        if(contents!=null && !contents.isEmpty()) {
            for (int i = 0; i < contents.size(); i++) {
                if (contents.get(i).getKey().equals(messageKey))
                    return i;
            }
        }
        return -1;  // return -1 if not found
    }

    /**
     * Selection changes only while actionMode is active. Contains and remove use Content.equals,
     * and emptying the selection finishes the action mode, which then resets state through
     * onDestroyActionMode.
     */
    public void toggleSelection(int position) {
        if (actionMode != null) {
            if (selectedItems.contains(contents.get(position))) {
                selectedItems.remove(contents.get(position));
            } else {
                // Caps the selection at 100 rows: with 100 already selected, tapping another row
                // shows a toast and the count stays 100.
                if(selectedItems.size()<100) {
                    selectedItems.add(contents.get(position));
                }else{
                    Toast.makeText(getActivity(), getString(R.string.max_limit_reached), Toast.LENGTH_SHORT).show();
                }
            }
            if (!selectedItems.isEmpty()) {
                // The action mode title shows the selected count.
                actionMode.setTitle(selectedItems.size() + "");
                actionMode.invalidate();

                // Re-pushes the current selectedItems list to the adapter, which is needed after a
                // long press replaced it.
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
     * Callback for the multi-select action mode: it inflates note_multi_select, opens a delete
     * confirmation that hands over to DeleteConfirmListener2, and restores normal mode when the
     * action mode ends.
     */
    public final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.note_multi_select, menu);
            ChatMediaFragment.this.menu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }


        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.action_delete) {
                // Returns true (handled) without acting when the activity is gone, so the click is
                // still consumed.
                if (getActivity() == null || getActivity().isFinishing())
                    return true;
                if(selectedItems!=null && !selectedItems.isEmpty()){

                    GenericDialog deleteDialog=new GenericDialog(getActivity(), 2, new DeleteConfirmListener2(ChatMediaFragment.this));
                    deleteDialog.setIconForFlags(4);
                    deleteDialog.setIconForFlags(4);
                    deleteDialog.confirmText = getString(R.string.delete);
                    deleteDialog.cancelText = getString(R.string.cancel);
                    deleteDialog.message = getString(R.string.want_to_delete_chat);
                    deleteDialog.show();
                }
                return true;
            }
            // Other menu items are left unhandled.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            selectionMode=false;
            selectedItems=new ArrayList<Content>();
            if(getActivity()!=null) {
                ((MediaManagerActivity) getActivity()).getSupportActionBar().show();
            }
            refreshAdapter(-1);
        }
    };

    /**
     * Handles one queued item per call and then recurses, so the recursion depth equals the batch
     * size. Items already in contents, or whose local path ContentFileResolver cannot resolve, are
     * skipped. When the queue is empty, it clears loading and moves oldestTimestamp to the last
     * shareable row.
     */
    public final void processPendingContent() {
        if (loadedItems!=null && !loadedItems.isEmpty()) {
            Content content = loadedItems.get(0);

            // Skip if content already exists
            if (content != null) {
                if (!contents.contains(content)) {

                    String contentPath = ContentFileResolver.getLocalPath(content);
                    if (MediaFiles.isValidString(contentPath)) {
                        content.setContent(contentPath);
                        // Captured before any add, so the notified range covers both the new date
                        // row and the item. For example, with 7 rows and a new day, rows 7 and 8
                        // are added and notifyItemRangeInserted(7, 2) is sent.
                        int insertStart = contents.size();

                        // Add date section if timestamp is from a new day
                        if (contents.isEmpty() || !DateUtils2.isSameDay(lastSectionTimestamp, content.getTimestamp())) {
                            String sectionKey = IdGenerator.generateKey();
                            // The date row gets cType 12 and a freshly generated key, so
                            // findPositionByKey never matches it to an event key; it uses the
                            // timestamp of the first item of its day.
                            Content dateSection = new Content(content.getTimestamp(), null, 12,
                                    null, null, sectionKey, null, -1L, null, -1L, "date_section");
                            contents.add(dateSection);
                            lastSectionTimestamp = content.getTimestamp();
                        }
                        contents.add(content);
                        int position = contents.size() - 1;
                        // While a layout pass is running, the rows are still added but no insert
                        // notification or cleanup is sent.
                        if (!recyclerView.isComputingLayout()) {
                            if (contents != null && !contents.isEmpty() && contents.size() > position) {
                                adapter.notifyItemRangeInserted(insertStart, contents.size() - insertStart);
                            }
                            removeOrphanDateSections();
                        }
                    }
                }
            }
            // The head is removed whether or not it was inserted, so skipped items do not stall
            // the queue.
            if (loadedItems != null && !loadedItems.isEmpty())
                loadedItems.remove(0);
            processPendingContent();
        } else {
            loading=false;
            if(contents!=null && !contents.isEmpty()) {
                // Get the oldest timestamp (last item in contents)
                Content content1 = (Content) AppUtils.getFromEnd(contents, 1);
                int i = 1;

                // Walks backward through AppUtils.getFromEnd, increasing i until
                // MediaFiles.isShareableContent accepts a row, so non-shareable rows such as date
                // headers are passed over.
                while (!MediaFiles.isShareableContent(content1)) {
                    i++;
                    content1 = (Content) AppUtils.getFromEnd(contents, i);
                }
                // This timestamp becomes the paging cursor for the next loadMessages call.
                oldestTimestamp = content1.getTimestamp();
            }
            updateEmptyState();
        }
    }

    /**
     * Refreshes the adapter and updates the view based on a specific item index.
     * @param index The index of the item to update. Use -1 to refresh the entire list.
     */
    public void refreshAdapter(int index) {
        // Both lists are reassigned because selectedItems is replaced with new instances during
        // selection.
        adapter.selectedItems= selectedItems;
        adapter.items=contents;
        if (index == -1) {
            if (!recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
                removeOrphanDateSections();
            }
            removeOrphanDateSections();
        } else {
            updateItem(index);
        }
    }

    /**
     * Updates a single item in the adapter at the given index.
     * @param index The index of the item to update.
     */
    public final void updateItem(int index) {
        // During a layout pass both the notification and the orphan cleanup are skipped.
        if (!recyclerView.isComputingLayout()) {
            // Bounds are checked only against the upper end of contents.
            if(contents!=null && !contents.isEmpty() && contents.size()>index) {
                adapter.notifyItemChanged(index);
            }
            removeOrphanDateSections();
        }
    }

    public final void removeItem(int index) {
        // During a layout pass the row is not removed at all and stays in contents.
        if(!recyclerView.isComputingLayout()) {
            if(contents!=null && !contents.isEmpty() && contents.size()>index) {
                contents.remove(index);
                // Removed from the list first, then notified at the same index, so the adapter and
                // contents stay aligned.
                adapter.notifyItemRemoved(index);
            }
            removeOrphanDateSections();
        }
    }
}
