/*
 * Shows a searchable list of stored chat contents that fills from the bottom and pages back
 * through older items when the user scrolls up or pulls to refresh. fetchMessages fills
 * searchResults, either from a keyword query on the DataStore box store or from the latest content
 * before searchBefore. appendSearchResults then drains searchResults one item at a time into the
 * front of contents, adding a type 12 date-section row whenever the day changes. The contents,
 * selectedContents, loading and searchBefore fields are shared by the scroll, gesture, action-mode
 * and event-bus callbacks, and the adapter reads the same lists. Event-bus messages find rows by
 * key and update or remove them in place, and on leaving, the caller gets RESULT_OK when
 * contentChanged was set.
 */
package com.alravio.withu.ui.activities;

import app.adapters.AppUtils;
import app.adapters.ChatAdapter;
import app.adapters.RecyclerGestureListener;
import app.callbacks.ContentSelectionListener;
import dates.DateUtils2;
import app.dialog.GenericDialog;
import handlers.FilePermissionCallback;
import helpers.IdGenerator;
import app.ui.listeners.CopyMessagesListener;
import app.ui.listeners.SearchBackClickListener;
import app.ui.listeners.SearchOpenListener;
import app.ui.listeners.SearchQueryConfirmListener;
import app.ui.listeners.SearchQueryListener;
import app.ui.listeners.SearchTextWatcher;
import app.emoticon.MediaFiles;
import app.ui.AppPrefs;
import app.store.DataStore;
import androidx.core.content.ContextCompat;
import app.permissions.PermissionRequest;
import f9.f_2;
import org.greenrobot.eventbus.Subscribe;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ferfalk.simplesearchview.SimpleSearchView;
import com.alravio.withu.R;
import com.alravio.withu.application.WITHU;
import com.alravio.withu.model.Content;
import com.alravio.withu.model.ContentEntityInfo;
import com.alravio.withu.model.EventIntent;
import com.alravio.withu.modules.connectionbuddy.models.ConnectivityEvent;

import io.objectbox.query.QueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Passes itself to ChatAdapter in both listener slots, so the ContentSelectionListener callbacks
 * at the end of the class receive adapter events.
 */
public class SearchActivity extends BaseActivity implements ContentSelectionListener
{

    /**
     * Starting theme colour; onCreate replaces it with AppPrefs.getDestructOffset() once the user
     * checks pass.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Alias for the activity, used by the anonymous callbacks below where plain this would refer
     * to the inner object.
     */
    public AppCompatActivity context = this;
    public Toolbar toolbar;

    public RelativeLayout rootView;
    public AppCompatImageView backView;

    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public AppCompatTextView dateText;
    public CardView dateContainer;
    public ChatAdapter adapter;
    public DataStore repository;
    /**
     * List the adapter draws. Each appended item is inserted at index 0, so the items of one
     * searchResults batch end up in reverse order here, with the last drained item on top.
     */
    public List<Content> contents;
    /**
     * Work queue for one page. appendSearchResults removes its head on every step until the list
     * is empty.
     */
    public List<Content> searchResults;
    /**
     * Items picked in selection mode, capped at 100 by toggleSelection. A new list replaces it
     * when selection starts and when the action mode ends, so refreshAdapter must hand the new
     * instance to the adapter.
     */
    public List<Content> selectedContents;

    public LinearLayoutCompat emptyContainer;

    public AppCompatTextView titleText;
    public AppCompatTextView messageText;

    public SimpleSearchView searchView;

    public LinearLayoutManager layoutManager;
    public ClipData clipData;
    public ActionMode actionMode;

    /**
     * True from the first long press until onDestroyActionMode. Plain taps only toggle rows while
     * it is set.
     */
    public boolean selectionMode;
    /**
     * Set in onPrepareActionMode. True means the star action will mark every selected item as
     * starred (1), false means it will clear them (0).
     */
    public boolean favouriteMode;
    /**
     * Last upload percentage taken from an upload progress event; -1 until one arrives.
     */
    public int uploadProgress;
    /**
     * Colour value stored into each generated date-section row.
     */
    public int themeColour;

    /**
     * Guards against overlapping page loads from scrolling and pull-to-refresh. It is set while a
     * page drains and cleared by the drain, by notify helpers and by updateEmptyState.
     */
    public boolean loading;

    /**
     * Timestamp of the day group currently at the top of the list. Each appended item is compared
     * against it to decide whether a date row goes in between.
     */
    public long lastTimestamp;

    /**
     * Upper time bound for the next older page. It starts at construction time, is reset to now by
     * clearResults, and moves back to an item's timestamp after each drained page.
     */
    public long searchBefore;
    /**
     * Set when items are starred or removed, and read by onBackPressed to choose the activity
     * result.
     */
    public boolean contentChanged;

    public SearchActivity() {
        lastTimestamp = -1;
        loading = false;
        uploadProgress = -1;
        themeColour = SearchActivity.DEFAULT_VALUE;
        selectionMode = false;
        favouriteMode = false;
        searchResults = null;
        searchBefore = System.currentTimeMillis();

        contentChanged = false;
    }

    /**
     * Static so holders of the activity can reset it: the list is emptied and paging restarts from
     * the current time. An already empty list leaves searchBefore unchanged. If the RecyclerView
     * is mid-layout, the list is still cleared, but the adapter notice, the loading reset and the
     * empty-state update are skipped.
     */
    public static void clearResults(SearchActivity activity) {
        if (activity.contents != null && !activity.contents.isEmpty()) {
            activity.searchBefore = System.currentTimeMillis();
            activity.contents.clear();

            if (!activity.recyclerView.isComputingLayout()) {
                activity.adapter.notifyDataSetChanged();
                activity.loading = false;

                activity.removeDateSections();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView so the inflated views use it. A stored -1
        // selects AppTheme, and any other value indexes AppPrefs.themeStyles.
        int style = AppPrefs.getIntPref("theme");
        if(style == -1) setTheme(R.style.AppTheme);
        else setTheme(AppPrefs.themeStyles[style]);

        setContentView(R.layout.activity_chat_search);

        recyclerView = findViewById(R.id.recyclerView);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        toolbar = findViewById(R.id.toolbar);
        dateText = (AppCompatTextView) findViewById(R.id.tv_date);
        dateContainer = findViewById(R.id.date_container);

        rootView = (RelativeLayout) findViewById(R.id.root_view);
        backView = findViewById(R.id.back_view);

        AppCompatImageButton openSearch = (AppCompatImageButton) findViewById(R.id.btn_search);
        openSearch.setOnClickListener(new SearchOpenListener(this));

        searchView = (SimpleSearchView) findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        // Besides the query listener, every edit to the search box is also reported to a text
        // watcher.
        SearchTextWatcher addTextChangedListener = new SearchTextWatcher(this);
        searchView.getSearchEditText().addTextChangedListener(addTextChangedListener);

        emptyContainer = findViewById(R.id.empty_container);
        titleText = findViewById(R.id.tv_title);
        messageText = findViewById(R.id.tv_message);

        AppCompatImageView backIcon = findViewById(R.id.iv_back);
        backIcon.setOnClickListener(new SearchBackClickListener(this));

        // Both lists are created before ChatAdapter is built, because the adapter receives these
        // instances.
        selectedContents = new ArrayList<>();

        contents = new ArrayList<>();
        repository = DataStore.getInstance();

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) { getSupportActionBar().setDisplayShowTitleEnabled(false); }

        int themeStyle = AppPrefs.getIntPref("theme");

        // Theme index 16 gets the white-named colours for the empty-state texts; every other index
        // gets the black-named ones.
        if (themeStyle == 16) {
            titleText.setTextColor(ContextCompat.getColor(context, R.color.pure_white));
            messageText.setTextColor(ContextCompat.getColor(context, R.color.white_pressed));
        } else {
            titleText.setTextColor(ContextCompat.getColor(context, R.color.Black));
            messageText.setTextColor(ContextCompat.getColor(context, R.color.MatteBlack));
        }

        String coupleRoomKey = AppPrefs.getStringPrefOrNull("coupleRoomKey");

        // With no signed-in user, no stored coupleRoomKey, or no stored user for the email, the
        // activity leaves at once. The adapter, layout manager and list listeners are then never
        // set up.
        if (currentUser == null || coupleRoomKey == null) onBackPressed();
        else {
            String uid = currentUser.getEmail();

            if (repository.getUserByEmail(uid) == null) {
                onBackPressed();
            } else {
                themeColour = AppPrefs.getDestructOffset();

                // With change animations off, the many notifyItemChanged calls from progress and
                // status events redraw a row in place instead of cross-fading it.
                RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
                if (itemAnimator instanceof SimpleItemAnimator) {
                    ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
                }

                adapter = new ChatAdapter(selectedContents, contents, this, this, context);
                layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

                // Stacking from the end keeps a short list against the bottom, as in a chat, while
                // older items are added above.
                layoutManager.setStackFromEnd(true);

                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);

                recyclerView.addOnItemTouchListener(new RecyclerGestureListener(context, recyclerView, new RecyclerGestureListener.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        try {
                            if (!context.isFinishing()) {
                                // Taps do nothing outside selection mode. Date rows (type 12) are
                                // never selectable, and the size check drops positions that no
                                // longer exist after the list changed.
                                if (selectionMode) {
                                    if (contents != null && !contents.isEmpty() && contents.size() > position && contents.get(position) != null && contents.get(position).getCType() != 12) {
                                        toggleSelection(position);
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }

                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        try {
                            // A long press on any row except types 12 and 16 starts selection. The
                            // action mode is only started when none is active yet.
                            if (contents != null && !contents.isEmpty() && contents.size() > position && contents.get(position) != null && contents.get(position).getCType() != 12 && contents.get(position).getCType() != 16) {
                                if (!selectionMode) {
                                    // The adapter still holds the previous list until
                                    // toggleSelection calls refreshAdapter, which passes it this
                                    // new one.
                                    selectedContents = new ArrayList<>();
                                    selectionMode = true;
                                    if (actionMode == null) {
                                        // The toolbar is hidden while the contextual bar is shown;
                                        // onDestroyActionMode shows it again.
                                        getSupportActionBar().hide();
                                        actionMode = startActionMode(actionModeCallback);
                                    }
                                }

                                toggleSelection(position);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }));

                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView view, int dx, int dy) {
                        super.onScrolled(view, dx, dy);

                        if (recyclerView != null) {
                            if (!contents.isEmpty() && recyclerView.getAdapter() != null && !recyclerView.isComputingLayout()) {
                                // go up
                                if (dy < 0) {
                                    // An upward scroll loads the next older page once more than 10
                                    // items are loaded and the first visible position is 6 or
                                    // less. For example, with 40 items a first visible position of
                                    // 5 loads and 8 does not.
                                    boolean shouldLoad = false;

                                    if (contents != null && !contents.isEmpty() && contents.size() > 10) {
                                        int firstCompletelyVisibleItem = layoutManager.findFirstVisibleItemPosition();
                                        if (firstCompletelyVisibleItem != RecyclerView.NO_POSITION) {
                                            try {
                                                if (contents.size() > firstCompletelyVisibleItem && firstCompletelyVisibleItem <= 6) {
                                                    shouldLoad = true;
                                                }
                                            } catch (IndexOutOfBoundsException ignored) {
                                            }
                                        }
                                    }

                                    if (shouldLoad && !loading) {
                                        // The fetch is posted so it runs after this scroll
                                        // callback rather than inside it. The loading flag blocks
                                        // a second fetch until the current page has drained.
                                        recyclerView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                fetchMessages();
                                            }
                                        });
                                    }
                                }

                                // Runs for scrolls in both directions. The floating date badge
                                // shows the label of the first completely visible item only when
                                // its position is above 10; positions 0 to 10 hide the badge.
                                if (contents != null && !contents.isEmpty() && contents.size() > 10) {
                                    int firstCompletelyVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();

                                    try {
                                        if (firstCompletelyVisibleItem != RecyclerView.NO_POSITION && contents.size() > firstCompletelyVisibleItem) {
                                            if (firstCompletelyVisibleItem > 10) {
                                                // Show the date symbol on screen
                                                dateContainer.setVisibility(View.VISIBLE);
                                                dateText.setText(DateUtils2.getDateLabel(context, contents.get(firstCompletelyVisibleItem).getTimestamp()));
                                            } else dateContainer.setVisibility(View.GONE);
                                        } else {
                                            dateContainer.setVisibility(View.GONE);
                                        }
                                    } catch (IndexOutOfBoundsException ignored) {
                                        dateContainer.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                    {
                        super.onScrollStateChanged(recyclerView, newState);

                        // Each time scrolling stops, a one-second timer hides the badge. A timer
                        // set by an earlier stop still fires even if scrolling has resumed.
                        if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dateContainer.setVisibility(View.GONE);
                                }
                            }, 1000);
                        }

                    }
                });

                // The first page loads after the view is laid out, and only then is the search bar
                // opened, so the list is on screen behind it.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        fetchMessages();

                        searchView.post(new Runnable() {
                            @Override
                            public void run() {
                                searchView.showSearch(true);
                            }
                        });
                    }
                });

                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh loads the next older page, unless a page is already
                        // draining.
                        if (!loading) {
                            fetchMessages();
                        }
                    }
                });
            }
        }

    }


    public android.view.ActionMode.Callback actionModeCallback = new android.view.ActionMode.Callback()
    {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // inflate menu
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.chat_multi_select, menu);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Runs after each actionMode.invalidate() from toggleSelection. An emptied selection
            // ends the mode, which also resets selection state through onDestroyActionMode.
            if (selectedContents != null) {
                if (!selectedContents.isEmpty()) {
                    menu.findItem(R.id.action_reply).setVisible(false);
                    menu.findItem(R.id.action_edit).setVisible(false);
                    MenuItem itemCopy = menu.findItem(R.id.action_copy);
                    MenuItem itemStarred = menu.findItem(R.id.action_starred);

                    // The scan stops at the first unstarred item. Starred values [1, 0] first give
                    // the border icon with false, then the filled icon with true. Values [1, 1]
                    // end with the border icon and false, so the star action clears them.
                    for (Content fileModel : selectedContents) {
                        if (fileModel.getStarred() != 1) {
                            itemStarred.setIcon(R.drawable.ic_favorite);

                            favouriteMode = true;
                            break;
                        }

                        itemStarred.setIcon(R.drawable.ic_favorite_border);

                        favouriteMode = false;
                    }
                    // Copying is hidden as soon as one selected item has a non-copyable type
                    for (Content content : selectedContents) {
                        // Types [0, 3] first make copy visible and then hide it at the 3. Types
                        // [0, 4] leave it visible.
                        if ((content.getCType() == 3 ||
                             content.getCType() == 2 ||
                             content.getCType() == 1 ||
                             content.getCType() == 5 ||
                             content.getCType() == 7 || content.getCType() == 6 ||
                             content.getCType() == 13 || content.getCType() == 14)) {
                            itemCopy.setVisible(false);
                            break;
                        } else {
                            itemCopy.setVisible(true);
                        }
                    }
                } else {
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                }
            }

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // handle action bar item clicks
            switch (item.getItemId()) {

                case R.id.action_copy: {

                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if(!context.isFinishing()) {

                        // Only a confirmation dialog is shown here, with the clipboard handed to
                        // its listener. The plural resource gets the selection size both as its
                        // quantity and as its format argument, so 3 selected picks the plural form
                        // with "3" filled in.
                        GenericDialog genericDialog = new GenericDialog(context, 2, new CopyMessagesListener(SearchActivity.this, clipboard));
                        genericDialog.confirmText = getString(R.string.copy);
                        genericDialog.cancelText = getString(R.string.cancel);
                        genericDialog.message = getResources().getQuantityString(R.plurals.copy_message, selectedContents.size(), selectedContents.size());
                        genericDialog.show();

                    }

                    return true;
                }

                case R.id.action_delete: {

                    if(!isFinishing()) {
                        if(selectedContents != null && !selectedContents.isEmpty())
                        {

                            // Deleting also only opens a confirmation dialog. Nothing is removed
                            // until its listener acts, and nothing is shown for an empty
                            // selection.
                            GenericDialog genericDialog = new GenericDialog(context, 2, new SearchQueryConfirmListener(SearchActivity.this));
                            genericDialog.setIconForFlags(4);
                            genericDialog.confirmText = getString(R.string.delete);
                            genericDialog.cancelText = getString(R.string.cancel);
                            genericDialog.message = getString(R.string.want_to_delete_chat);
                            genericDialog.show();
                            
                        }
                    }

                    return true;
                }

                case R.id.action_starred: {

                    if (selectedContents != null && !selectedContents.isEmpty()){

                        // Every selected item gets the starred value chosen by the last
                        // onPrepareActionMode and is saved through the repository one by one.
                        for (Content content: selectedContents) {

                            if(favouriteMode) content.setStarred(1);
                            else content.setStarred(0);

                            repository.saveContent(content, false);
                        }
                    }

                    // Set even when nothing was selected. Finishing the mode then triggers
                    // onDestroyActionMode, whose full refresh redraws the star icons.
                    contentChanged = true;

                    if (actionMode != null) {
                        actionMode.finish();
                    }

                    if (favouriteMode) Toast.makeText(context, R.string.added_fav, Toast.LENGTH_SHORT).show();
                    else Toast.makeText(context, R.string.removed_from_fav, Toast.LENGTH_SHORT).show();

                    return true;
                }
            }
            // Unhandled menu items return false so the framework may handle them.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            getSupportActionBar().show();
            actionMode = null;
            selectionMode = false;
            selectedContents = new ArrayList<>();
            refreshAdapter(-1);
        }

    };

    /**
     * Re-points the adapter at the current lists, because selectedContents is replaced by new
     * instances. A pos of -1 redraws everything and re-checks date rows and the empty state; any
     * other value redraws just that row.
     */
    public void refreshAdapter(int pos) {
        adapter.selectedContents = selectedContents;
        adapter.contents = contents;

        if (pos == -1) {
            if (!recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
                loading = false;

                removeDateSections();
            }
        }
        else notifyItemChanged(pos);
    }

    /**
     * Scans from index 0 and stops at the first non-null item that is not a date row (type 12).
     * Rows are removed only when every non-null item is a date row. [12, 0] removes nothing. For
     * [12, 12], removeItem(0) shrinks the list to [12], and its own recursive call removes that
     * last row, so the later removeItem(1) finds nothing left. The empty state is updated in every
     * case.
     */
    public final void removeDateSections() {
        boolean removeSections = true;

        ArrayList<Integer> dateSections = new ArrayList<>();

        if (contents != null && !contents.isEmpty()) {
            for (int i = 0; i < contents.size(); i++) {
                Content content = contents.get(i);
                if (content != null) {
                    if (!(content.getCType() == 12)) {
                        removeSections = false;
                    }

                    dateSections.add(i);

                    if (!removeSections) {
                        break;
                    }
                }
            }

            if (removeSections && !dateSections.isEmpty()) {
                for (Integer position : dateSections) {
                    removeItem(position);
                }
            }
        }

        updateEmptyState();
    }

    /**
     * Does nothing without an active action mode. A selected item is removed; an unselected one is
     * added only while fewer than 100 are chosen, so at 100 a new tap shows a toast and a tap on a
     * chosen item still removes it. The title shows the count, invalidate() re-runs
     * onPrepareActionMode, and only the tapped row is redrawn.
     */
    public void toggleSelection(int position) {

        if (actionMode != null) {
            if(selectedContents.contains(contents.get(position))) selectedContents.remove(contents.get(position));
            else {
                if (selectedContents.size() < 100) {
                    selectedContents.add(contents.get(position));
                } else {
                    Toast.makeText(this, getString(R.string.max_limit_reached), Toast.LENGTH_SHORT).show();
                }
            }

            if (!selectedContents.isEmpty()){
                actionMode.setTitle("" + selectedContents.size());
            } else actionMode.setTitle("");

            actionMode.invalidate();

            refreshAdapter(position);
        }
    }

    public final void fetchMessages() {

        // Starts every fetch with a fresh result list, so a page is never mixed with leftovers
        // from the last one.
        searchResults = new ArrayList<>();

        String searchKeyword = "";

        if(searchView.getSearchEditText().getText() != null) {
            searchKeyword = searchView.getSearchEditText().getText().toString().trim();
        }

        // A blank or whitespace-only search box falls through to the plain paging query, so no
        // keyword filter is applied.
        if(!TextUtils.isEmpty(searchKeyword) && searchKeyword.length() > 0){
            String keyword = searchKeyword.trim();
            long before = searchBefore;

            // Text-searchable content types, matched by keyword and by timestamp against searchBefore
            QueryBuilder builder = DataStore.boxStore.j(Content.class).e();
            f_2<Content> cType = ContentEntityInfo.cType;
            builder.r(cType, 4L);
            builder.n(3);
            builder.r(cType, 18L);
            builder.n(3);
            builder.r(cType, 5L);
            builder.n(3);
            builder.r(cType, 6L);
            builder.n(3);
            builder.r(cType, 7L);
            builder.n(3);
            builder.r(cType, 13L);
            builder.n(3);
            builder.r(cType, 0L);
            builder.n(3);
            builder.r(cType, 17L);
            builder.n(3);
            builder.r(cType, 1L);
            builder.n(3);
            builder.r(cType, 3L);
            builder.n(3);
            builder.r(cType, 2L);
            builder.n(3);
            builder.r(cType, 14L);
            builder.n(2);
            builder.q(ContentEntityInfo.content, keyword);
            builder.n(2);
            f_2<Content> timestamp = ContentEntityInfo.timestamp;
            builder.z(timestamp, before);
            builder.U(timestamp, 1);
            searchResults = builder.c().r(0L, 5L);
        } else {
            // Without a keyword, the next page is whatever the repository returns as latest
            // content before the current searchBefore bound.
            searchResults = repository.getLatestContent(searchBefore);
        }

        // With no results, the list, the empty state and searchBefore stay as they were, and the
        // refresh indicator is cleared.
        if (searchResults != null && !searchResults.isEmpty()) {
            // The refresh indicator and the loading flag stay on while the page drains; the end of
            // appendSearchResults clears both.
            swipeRefreshLayout.setRefreshing(true);
            loading = true;

            // lastTimestamp is seeded from the current top row, so a first new item from another
            // day gets a date row above the old top. On an empty list it is seeded from the first
            // result itself, so that item gets no date row.
            if (contents != null && !contents.isEmpty()) {
                lastTimestamp = contents.get(0).getTimestamp();
            }
            else lastTimestamp = searchResults.get(0).getTimestamp();

            appendSearchResults(searchKeyword);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * Recursive: each call moves the head of searchResults into contents and calls itself again,
     * so the call depth equals the page size. Items already in contents (by equals) are skipped
     * but still dequeued. The final call, on an empty queue, ends the page.
     */
    public final void appendSearchResults(String searchKeyword) {

        if (searchResults != null && !searchResults.isEmpty()) {
            Content content = searchResults.get(0);
            if(content != null) {
                if(contents != null && !contents.contains(content)) {
                    // If the top day is D1 and the new item is from D0, the list becomes [item D0,
                    // date row D1, D1 items...]. Each date row therefore carries the day of the
                    // rows below it, and lastTimestamp moves on to D0.
                    if (!DateUtils2.isSameDay(lastTimestamp, content.getTimestamp())) {
                        // The date row is a generated Content of type 12 with a fresh id from
                        // IdGenerator and the activity's themeColour.
                        Content dateSection = new Content(lastTimestamp, null, 12, null, null, IdGenerator.generateId(), null, themeColour, null, -1L, "date_section");
                        contents.add(0, dateSection);
                        // Notices are skipped while the RecyclerView is computing layout, because
                        // it rejects change notices then.
                        if (!recyclerView.isComputingLayout()) adapter.notifyItemInserted(0);
                        lastTimestamp = content.getTimestamp();
                    }

                    contents.add(0, content);

                    if (!recyclerView.isComputingLayout()) {
                        if (contents != null && !contents.isEmpty() && contents.size() > 0) {
                            adapter.notifyItemInserted(0);
                        }

                        loading = false;
                    }
                }
            }

            if (searchResults != null && !searchResults.isEmpty()) {
                searchResults.remove(0);
            }

            appendSearchResults(searchKeyword);
        } else {

            // The queue is empty: the page is done, so the loading state and the refresh indicator
            // are cleared.
            swipeRefreshLayout.setRefreshing(false);
            loading = false;

            if (contents != null && !contents.isEmpty()) {
                Content content = contents.get(0);

                int position = 0;

                // Walks down from the top until MediaFiles.isShareableContent accepts an item. If
                // items 0 and 1 fail and item 2 passes, the next page will fetch content before
                // item 2's timestamp.
                while (!MediaFiles.isShareableContent(content)) {
                    content = contents.get(++position);
                }

                searchBefore = content.getTimestamp();
            }

            // The not-found text is always refreshed with the current keyword here, but it is only
            // shown when the list is empty.
            messageText.setText(String.format(getString(R.string.could_not_find_search_result), searchKeyword));
            updateEmptyState();
        }
    }

    public final void updateEmptyState() {
        // Also serves as the common end of a load, clearing loading and the refresh indicator
        // before picking which views to show.
        loading = false;
        swipeRefreshLayout.setRefreshing(false);

        // Only an existing but empty list swaps in the empty container; a null list keeps the list
        // views visible.
        if (contents != null && contents.isEmpty()) {
            swipeRefreshLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
        } else {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        String wallpaperPath = AppPrefs.getStringPrefOrNull("chat_wallpaper");
        int colourCode = AppPrefs.getIntPref( "chat_colour");

        if(wallpaperPath != null) {

            // The bundled wallpaper (its grey variant under theme 16) is loaded through Glide at
            // 480x800 with no disk cache.
            if (wallpaperPath.equalsIgnoreCase("default_wallpaper")) {
                backView.setVisibility(View.VISIBLE);

                int res = R.drawable.default_wallpaper;
                int style = AppPrefs.getIntPref("theme");
                if (style == 16) res = R.drawable.wallpaper_grey;

                IdGenerator.glide(WITHU.getInstance())
                        .load(res)
                        .override(480, 800)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(backView);
            } else if (wallpaperPath.equalsIgnoreCase("no_wallpaper")) {
                // The no-wallpaper choice also writes -1 for chat_colour and writes the wallpaper
                // pref back.
                backView.setVisibility(View.GONE);
                rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.no_wallpaper));
                AppPrefs.putIntPref( "chat_colour", -1);
                AppPrefs.putStringPref( "chat_wallpaper", "no_wallpaper");
            } else {
                // Any other value is treated as a file path, and is loaded only if that file
                // exists; otherwise the view is left as it was.
                File file = new File(wallpaperPath);
                if (file.exists()) {
                    backView.setVisibility(View.VISIBLE);
                    IdGenerator.glide(WITHU.getInstance())
                            .asDrawable()
                            .load(file)
                            .override(480, 800)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(backView);
                }
            }
        }

        else if(colourCode != -1) {
            // A solid colour applies only when no wallpaper pref is stored at all and a colour
            // other than -1 is saved.
            backView.setVisibility(View.GONE);
            rootView.setBackgroundColor(colourCode);
        }
    }

    @Override
    public void onBackPressed() {

        // When this activity is the task root, there is nothing below it to return to, so
        // ChatActivity starts in a fresh task that replaces this one. Otherwise the caller gets
        // RESULT_OK only if something was starred or removed.
        if (isTaskRoot()) {
            Intent backIntent = new Intent(context, ChatActivity.class);
            backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(backIntent);

        } else {
            setResult(contentChanged ? RESULT_OK : RESULT_CANCELED);
            finish();
        }

        // The exit animation runs on both paths, including the early exits from onCreate.
        IdGenerator.applyExitAnimation(context);
    }

    /**
     * Redraws one row, but only while the RecyclerView is not computing layout and the position is
     * inside the list. The loading reset is tied to the same layout check.
     */
    public final void notifyItemChanged(int position) {
        if (!recyclerView.isComputingLayout()) {
            if (contents != null && !contents.isEmpty() && contents.size() > position) {
                adapter.notifyItemChanged(position);
            }

            loading = false;
        }
    }

    /**
     * Ignored while the RecyclerView is computing layout or when the position is out of range. A
     * removal marks contentChanged, and then removeDateSections drops date rows left with nothing
     * below them and updates the empty state.
     */
    public final void removeItem(int position) {
        if (!recyclerView.isComputingLayout()) {
            if (contents != null && !contents.isEmpty() && contents.size() > position) {
                contentChanged = true;
                contents.remove(position);
                adapter.notifyItemRemoved(position);
                removeDateSections();
            }
        }
    }

    /**
     * Linear scan that returns the first row whose key equals the given key, or -1 for no match or
     * an empty list. Events for items not loaded in this list are therefore ignored.
     */
    public final int indexOfKey(String key) {
        int index = -1;
        if (contents != null && !contents.isEmpty()) {
            for (int i = 0; i < contents.size(); i++) {
                if (contents.get(i).getKey().equals(key)) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * EventBus delivers on the main thread in posting order, so these view updates are safe to
     * make directly. Each action below is tested separately, and one event may match more than one
     * branch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void handleEvents(EventIntent eventIntent)
    {
        if (eventIntent != null) {

            if (eventIntent.getMessageIntent() != null && eventIntent.getMessageIntent().getAction() != null) {

                // Upload progress marks the row pending, stores the percentage and saves it.
                // Completion marks it sent with progress 101, one above a full 100, and hands it
                // to sendUploadCompleted. Failure only changes the status shown, without saving.
                if (AppUtils.isMessageAction(eventIntent, "com.example.withu.upload.progress.action")) {
                    String taskId = eventIntent.getMessageIntent().getStringExtra("upload_task_id");
                    if(taskId != null) {
                        int index = indexOfKey(taskId);
                        if (index != -1) {
                            String status = eventIntent.getMessageIntent().getStringExtra("upload_status");
                            if (status != null) {
                                if (status.equalsIgnoreCase("upload_progress")) {
                                    uploadProgress = eventIntent.getMessageIntent().getIntExtra("upload_current_progress", -1);
                                    contents.get(index).setStatus("pending");
                                    contents.get(index).setProgress(uploadProgress);
                                    repository.saveContent(contents.get(index), false);
                                    notifyItemChanged(index);
                                }

                                else if (status.equalsIgnoreCase("upload_completed")) {
                                    uploadProgress = eventIntent.getMessageIntent().getIntExtra("upload_current_progress", -1);

                                    if (index != -1) {
                                        int completedProgress = 101;

                                        contents.get(index).setStatus("sent");
                                        contents.get(index).setProgress(completedProgress);
                                        repository.sendUploadCompleted(contents.get(index));
                                        notifyItemChanged(index);
                                    }
                                }

                                else if (status.equalsIgnoreCase("upload_failed")) {
                                    contents.get(index).setStatus("failed");
                                    notifyItemChanged(index);
                                }
                            }
                        }
                    }
                }

                // A finished download sets progress 101 on its row unless the response is
                // download_failed. A failure opens an error dialog with the event's message, or
                // the default download-failed text when the message is invalid.
                if (AppUtils.isMessageAction(eventIntent, "com.example.withu.download_complete")) {

                    String key = eventIntent.getMessageIntent().getStringExtra("key");
                    String downloadResponse = eventIntent.getMessageIntent().getStringExtra("download_response");
                    String downloadMessage = eventIntent.getMessageIntent().getStringExtra("download_message");

                    if (MediaFiles.isValidString(key)) {
                        if (!isFinishing()) {
                            int index = indexOfKey(key);
                            if (index != -1 && !"download_failed".equals(downloadResponse)) {
                                int completedProgress = 101;

                                contents.get(index).setProgress(completedProgress);
                                notifyItemChanged(index);
                            }
                        }
                    }

                    if (MediaFiles.isValidString(downloadResponse) && downloadResponse.equals("download_failed")) {
                        if (!isFinishing()) {

                            if (!MediaFiles.isValidString(downloadMessage)) {
                                downloadMessage = getString(R.string.download_failed);
                            }

                            GenericDialog.GenericDialogListener genericDialogListener = new GenericDialog.GenericDialogListener() {
                                @Override
                                public void onConfirm(boolean result) {

                                }

                                @Override
                                public void onCancel() {

                                }
                            };

                            GenericDialog genericDialog = new GenericDialog(context, 1, genericDialogListener);
                            genericDialog.setIconForFlags(2);
                            genericDialog.message = getString(R.string.download);
                            // This second assignment replaces the message set just above, so the
                            // dialog shows downloadMessage.
                            genericDialog.message = downloadMessage;
                            genericDialog.show();
                        }
                    }

                }

                // Download progress is copied to the row as sent, defaulting to 0 when the extra
                // is missing.
                if (AppUtils.isMessageAction(eventIntent, "com.example.withu.download_update")) {
                    Intent messageIntent = eventIntent.getMessageIntent();

                    if (messageIntent != null) {
                        String key = messageIntent.getStringExtra("key");

                        int downloadProgress = messageIntent.getIntExtra("download_progress", 0);

                        if (key != null && !context.isFinishing()) {
                            int index = indexOfKey(key);
                            if (index != -1) {
                                contents.get(index).setProgress(downloadProgress);
                                notifyItemChanged(index);
                            }
                        }
                    }
                }

                // A deleted chat item is removed from the list by key. removeItem marks
                // contentChanged and cleans up any orphaned date rows.
                if (AppUtils.isMessageAction(eventIntent, "com.example.withu.message.chat_delete")) {

                    swipeRefreshLayout.setRefreshing(false);

                    Intent messageIntent = eventIntent.getMessageIntent();

                    if (messageIntent != null) {

                        String key = messageIntent.getStringExtra("key");
                        if (key != null) {
                            if (!isFinishing()) {
                                int index = indexOfKey(key);
                                if (index != -1) {
                                    removeItem(index);
                                }
                            }
                        }
                    }
                }

                // A read receipt marks the row seen and stamps the seen time with the current
                // time.
                if (AppUtils.isMessageAction(eventIntent, "com.example.withu.message.chat_read")) {

                    swipeRefreshLayout.setRefreshing(false);
                    Intent messageIntent = eventIntent.getMessageIntent();

                    if (messageIntent != null) {

                        String key = messageIntent.getStringExtra("key");
                        if (key != null) {
                            if (!isFinishing()) {
                                int index = indexOfKey(key);
                                if (index != -1) {
                                    if(contents.get(index) != null) {
                                        contents.get(index).setStatus("seen");
                                        contents.get(index).setSeenTime(System.currentTimeMillis());
                                        notifyItemChanged(index);
                                    }
                                }
                            }
                        }
                    }
                }

                // A delivery receipt never overwrites seen, so a receipt arriving after the read
                // notice cannot move the status back.
                if (AppUtils.isMessageAction(eventIntent, "com.example.withu.message.chat_receipt")) {

                    swipeRefreshLayout.setRefreshing(false);

                    Intent messageIntent = eventIntent.getMessageIntent();

                    if (messageIntent != null) {

                        String key = messageIntent.getStringExtra("key");
                        if (key != null) {
                            if (!isFinishing()) {
                                int index = indexOfKey(key);
                                if (index != -1) {
                                    if(contents.get(index) != null && !contents.get(index).getStatus().equals("seen")) {
                                        contents.get(index).setStatus("delivered");
                                        notifyItemChanged(index);
                                    }
                                }
                            }
                        }
                    }
                }

                // Edits and appends replace the row's text only when the new content passes
                // MediaFiles.isValidString.
                if (AppUtils.isMessageAction(eventIntent, "com.example.withu.message.chat_edit") || AppUtils.isMessageAction(eventIntent, "com.example.withu.message.chat_append")) {
                    swipeRefreshLayout.setRefreshing(false);
                    Intent messageIntent = eventIntent.getMessageIntent();
                    if (messageIntent != null) {

                        String key = messageIntent.getStringExtra("key");
                        String updatedContent = messageIntent.getStringExtra("content");
                        if (key != null) {
                            if (!isFinishing()) {

                                int index = indexOfKey(key);
                                if (index != -1) {

                                    if (contents.get(index) != null && MediaFiles.isValidString(updatedContent)) {
                                        contents.get(index).setContent(updatedContent);
                                        notifyItemChanged(index);
                                    }
                                }
                            }
                        }
                    }
                }

                // A chat event clears the loading state. When the server fetch is complete,
                // another page is pulled at once, and a chat_delete chat type removes the row
                // named by delete_message.
                if (AppUtils.isMessageAction(eventIntent, "com.example.withu.message.chat")) {

                    loading = false;
                    swipeRefreshLayout.setRefreshing(false);

                    if (eventIntent.getMessageIntent().getBooleanExtra("fetch_server_chat_complete", false)) {
                        if (!isFinishing()) {
                            fetchMessages();
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    String chatType = eventIntent.getMessageIntent().getStringExtra("chat_type");
                    if (chatType != null) {
                        try {
                            if (!isFinishing()) {
                                if (chatType.equals("chat_delete")) {
                                    String messageId = eventIntent.getMessageIntent().getStringExtra("delete_message");
                                    if (messageId != null && !messageId.isEmpty()) {
                                        int index = indexOfKey(messageId);
                                        if (index != -1) {
                                            removeItem(index);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

            }
        }
    }

    @Override
    public void onScrollToMessage(Content content) {

    }

    @Override
    public void onFileSelected(File file) {

        if(file != null && file.exists()) {
            new PermissionRequest(this)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new FilePermissionCallback(this, file, 12));
        }

    }

    @Override
    public void onConnectivityChanged(ConnectivityEvent connectivityEvent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The search view gets the first chance at the result. A consumed voice-search result
        // returns early and is not passed on to the superclass.
        if (searchView.handleVoiceSearchResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

}
