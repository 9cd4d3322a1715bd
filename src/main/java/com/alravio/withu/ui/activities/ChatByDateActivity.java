/*
 * Shows stored chat messages older than a chosen day, newest at the bottom, and lets the user page
 * further back, pick another day, and multi-select messages to star, copy or delete. loadChats
 * reads a batch from the local store using timestamp. loadNextChunk then moves each row to the top
 * of contents, adding a date-section row (cType 12) where the day changes, and moves timestamp
 * back to the oldest shareable row so the next load continues from there. contents and
 * selectedContents are shared with the adapter, and EventBus events received between onStart and
 * onStop update rows found by key.
 */
package com.alravio.withu.ui.activities;

import app.adapters.AppUtils;
import app.adapters.ChatAdapter;
import app.adapters.RecyclerGestureListener;
import app.callbacks.ContentSelectionListener;
import app.dialog.GenericDialog;
import app.emoticon.MediaFiles;
import app.glide2.AppRequestBuilder;
import handlers.FilePermissionCallback;
import app.permissions.PermissionRequest;
import app.store.DataStore;
import dates.DateUtils2;
import app.ui.AppPrefs;
import app.ui.FontUtils;
import app.ui.listeners.ChatByDateCallback;
import app.ui.listeners.ChatCopyCallback;
import helpers.IdGenerator;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alravio.withu.R;
import com.alravio.withu.application.WITHU;
import com.alravio.withu.model.Content;
import com.alravio.withu.model.ContentEntityInfo;
import com.alravio.withu.model.EventIntent;
import com.alravio.withu.model.User;
import com.alravio.withu.modules.connectionbuddy.models.ConnectivityEvent;
import com.alravio.withu.modules.customviews.CustomTextView;

import io.objectbox.Property;
import io.objectbox.query.QueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ChatByDateActivity extends BaseActivity implements View.OnClickListener, ContentSelectionListener {

    public final static int INITIAL_STATE = 0;
    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public ChatAdapter adapter;
    public CustomTextView emptyTitle;
    public CustomTextView emptyMessage;
    public RelativeLayout rootView;
    /**
     * Rows the adapter draws, with messages and date-section rows (cType 12) mixed in one list;
     * new rows are only ever inserted at index 0, the top of the screen. onCreate replaces it with
     * the same instance it hands to the adapter, so both see the same list until refreshAdapter
     * reassigns it.
     */
    public List<Content> contents = new ArrayList<>();
    /**
     * Alias for this activity, used where anonymous inner classes need the activity as a Context
     * or host.
     */
    public final AppCompatActivity host = this;
    /**
     * Batch returned by the query in loadChats, consumed from its head by loadNextChunk until it
     * is empty.
     */
    public List<Content> fetchedContents;
    public LinearLayout commonSnackbar;
    public CustomTextView dismissButton;
    public CustomTextView userNameText;
    public AppCompatImageView backButton;
    public AppCompatImageView wallpaperView;
    public AppCompatImageView avatarImage;
    public SwipeRefreshLayout swipeRefresh;
    public LinearLayoutCompat emptyContainer;
    public AppCompatImageView emptyImage;
    public User partnerUser;
    public String partnerEmail;

    /**
     * User record looked up by the signed-in user's email; onCreate builds the list only when both
     * this and partnerUser are found.
     */
    public User currentUser3;
    public LinearLayoutManager layoutManager;
    public CustomTextView dateText;
    public CardView dateContainer;
    public CustomTextView statusText;
    /**
     * Couple room key read from prefs; all list setup in onCreate runs only when it is non-null.
     */
    public String coupleRoomKey;
    public Calendar calendar;
    /**
     * Date picker fields, with month 0-based as both Calendar and DatePickerDialog use it, so
     * March is stored as 2.
     */
    public int year, month, dayOfMonth;
    /**
     * Cut-off time handed to the query in loadChats. It starts from the intent's "time" extra or
     * the current time, becomes midnight of a picked day, and after each batch is moved back to
     * the oldest shareable row shown.
     */
    public long timestamp;
    public DataStore chatRepository;
    public ActionMode actionMode;
    public Menu menu;
    /**
     * Rows picked in selection mode; toggleSelection caps it at 100 entries and
     * onDestroyActionMode resets it to an empty list.
     */
    public List<Content> selectedContents;
    public ClipData clipData;
    /**
     * Time of the day group currently at the top of contents. loadNextChunk compares each incoming
     * row against it to decide when a date-section row is due; it stays -1 until the first
     * non-empty load.
     */
    public long lastSectionTime = -1;
    /**
     * Progress value taken from the most recent upload event.
     */
    public int lastProgress = -1;
    /**
     * loading blocks new loads from scrolling and swipe-refresh while a batch is inserted.
     * dataChanged picks the result code in onBackPressed. allStarred, set in onPrepareActionMode,
     * is true when the star action will mark the selection as starred.
     */
    public boolean loading = false, selectionMode = false, allStarred = false, dataChanged = false;

    /**
     * Drives the contextual bar for multi-select: it is created on the first long-press,
     * re-prepared after each toggle via invalidate, and its destruction clears all selection
     * state.
     */
    public ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The inflated menu is also kept in the activity's menu field.
            mode.getMenuInflater().inflate(R.menu.starred_multi_select, menu);
            ChatByDateActivity.this.menu = menu;
            return true;
        }

        // Re-run after every toggleSelection call because of actionMode.invalidate(); it picks the
        // star icon and the copy item's visibility from the current selection and ends the mode
        // once nothing is selected.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            if (selectedContents != null) {
                if (!selectedContents.isEmpty()) {
                    MenuItem copyItem = menu.findItem(R.id.action_copy);
                    MenuItem starred = menu.findItem(R.id.action_starred);
                    // If any selected row is not starred (getStarred() != 1), allStarred becomes
                    // true and the loop stops; only an all-starred selection leaves it false.
                    // Example: stars [1, 0] give false at the first row, then true at the second
                    // and break, so the action will star both.
                    for (Content content : selectedContents) {
                        if (content.getStarred() != 1) {
                            starred.setIcon(R.drawable.ic_favorite);
                            allStarred = true;
                            break;
                        } else {
                            starred.setIcon(R.drawable.ic_favorite_border);
                            allStarred = false;
                        }
                    }
                    // Copy is hidden as soon as one selected row has any of the listed cType
                    // values, and the method returns at once; it stays visible only when no
                    // selected row matches.
                    for (Content content : selectedContents) {
                        if (content.getCType() == 3 || content.getCType() == 2 || content.getCType() == 1 || content.getCType() == 5 || content.getCType() == 7 || content.getCType() == 6 || content.getCType() == 13 || content.getCType() == 14) {
                            copyItem.setVisible(false);
                            return true;
                        } else {
                            copyItem.setVisible(true);
                        }
                    }
                } else {
                    // An emptied selection ends the mode, which runs onDestroyActionMode and
                    // resets selection state.
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                }
            }
            return true;
        }

        // Handles the three bar actions; any other item returns false so the framework can deal
        // with it.
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {

                case R.id.action_delete: {
                    if (!isFinishing()) {
                        if (selectedContents != null && !selectedContents.isEmpty()) {
                            // Delete only proceeds through a confirm dialog; its result goes to a
                            // ChatByDateCallback built with this activity, and nothing is removed
                            // here.
                            GenericDialog genericDialog = new GenericDialog(host, 2, new ChatByDateCallback(ChatByDateActivity.this));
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
                    if (selectedContents != null && !selectedContents.isEmpty()) {
                        // Every selected row gets the same starred value (1 when allStarred, else
                        // 0) and is saved one by one through the repository.
                        for (Content content : selectedContents) {
                            if (allStarred) {
                                content.setStarred(1);
                            } else {
                                content.setStarred(0);
                            }
                            chatRepository.saveContent(content, false);
                        }
                    }
                    // Set even when the selection was empty, so going back will report RESULT_OK.
                    dataChanged = true;
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                    // allStarred is read after finish(); onDestroyActionMode does not reset it, so
                    // the toast still matches the action just applied.
                    if (allStarred) {
                        Toast.makeText(ChatByDateActivity.this.host, getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ChatByDateActivity.this.host, getString(R.string.removed_from_fav), Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }

                case R.id.action_copy: {
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (!host.isFinishing()) {
                        // Copying also goes through a confirm dialog; the clipboard manager is
                        // passed to the ChatCopyCallback that gets the result.
                        GenericDialog genericDialog = new GenericDialog(host, 2, new ChatCopyCallback(ChatByDateActivity.this, clipboardManager));
                        genericDialog.confirmText = getString(R.string.copy);
                        genericDialog.cancelText = getString(R.string.cancel);
                        // The selection size is passed twice: once to choose the plural form and
                        // once as the format argument.
                        genericDialog.message = getResources().getQuantityString(R.plurals.copy_message, selectedContents.size(), selectedContents.size());
                        genericDialog.show();
                    }
                    return true;
                }

                default:
                    return false;
            }
        }

        // Runs however the mode ends (back, finish(), or a date change); it brings the action bar
        // back and rebinds the whole list so selection highlights disappear.
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
            actionMode = null;
            selectionMode = false;
            selectedContents = new ArrayList<>();
            refreshAdapter(RecyclerView.NO_POSITION);
        }
    };

    /**
     * Sets the theme before setContentView so the layout inflates with it. Only when a signed-in
     * user, both user records and a couple room key exist does it bind the list, its listeners and
     * the first load; otherwise adapter stays null and loadChats returns early.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int selectedTheme = AppPrefs.getIntPref("theme");
        // A theme pref of -1 means the default AppTheme; any other value is used as an index into
        // AppPrefs.themeStyles.
        if (selectedTheme == -1) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(AppPrefs.themeStyles[selectedTheme]);
        }
        setContentView(R.layout.activity_starred);
        if (currentUser != null) {
            backButton = findViewById(R.id.iv_back);
            rootView = findViewById(R.id.root_view);
            wallpaperView = findViewById(R.id.back_view);
            avatarImage = findViewById(R.id.avatar_you_small);
            recyclerView = findViewById(R.id.recyclerView);
            toolbar = findViewById(R.id.toolbar);
            statusText = toolbar.findViewById(R.id.user_status);
            userNameText = toolbar.findViewById(R.id.user_name);
            commonSnackbar = findViewById(R.id.common_snackbar);
            dismissButton = findViewById(R.id.dismiss_btn);
            dateText = findViewById(R.id.tv_date);
            dateContainer = findViewById(R.id.date_container);
            swipeRefresh = findViewById(R.id.swipe_refresh_layout);
            emptyTitle = findViewById(R.id.tv_empty_title);
            emptyMessage = findViewById(R.id.tv_empty_message);
            emptyImage = findViewById(R.id.empty_image);
            emptyContainer = findViewById(R.id.empty_container);
            backButton.setOnClickListener(this);
            dismissButton.setOnClickListener(this);
            avatarImage.setOnClickListener(this);
            chatRepository = DataStore.getInstance();
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            // When the theme pref is 16 the empty-state texts use white tones, otherwise dark
            // ones.
            if (AppPrefs.getIntPref("theme") == 16) {
                emptyTitle.setTextColor(ContextCompat.getColor(host, R.color.pure_white));
                emptyMessage.setTextColor(ContextCompat.getColor(host, R.color.white_pressed));
            } else {
                emptyTitle.setTextColor(ContextCompat.getColor(host, R.color.Black));
                emptyMessage.setTextColor(ContextCompat.getColor(host, R.color.MatteBlack));
            }
            // Default cut-off of the current time, replaced below by the intent extra when an
            // intent exists.
            timestamp = System.currentTimeMillis();
            currentUser3 = chatRepository.getUserByEmail(currentUser.getEmail());
            coupleRoomKey = AppPrefs.getStringPrefOrNull("coupleRoomKey");
            partnerEmail = AppPrefs.getStringPrefOrNull("partnerEmail");
            partnerUser = chatRepository.getUserByEmail(partnerEmail);
            if (currentUser3 != null && partnerUser != null) {
                currentUser3 = chatRepository.getUserByEmail(currentUser.getEmail());
                currentUser3.getEmail();
                currentUser3.getLoveName();
                if (MediaFiles.isValidString(partnerUser.getLoveName())) {
                    // Only the first whitespace-separated word of the partner's name is shown, so
                    // "first second" shows "first".
                    String otherName = partnerUser.getLoveName().split("\\s+")[0];
                    // A name with leading whitespace splits into an empty first element, for
                    // example "  ab" gives "" then "ab", and in that case the app name is shown
                    // instead.
                    if (otherName != null && !otherName.isEmpty()) {
                        userNameText.setText(otherName);
                    } else {
                        userNameText.setText(getString(R.string.app_name));
                    }
                }
                if (coupleRoomKey != null) {
                    String iconFont = "fonts/fontawesome-webfont.ttf";
                    Typeface iconTypeface = FontUtils.loadTypeface(getApplicationContext(), iconFont);
                    dismissButton.setTypeface(iconTypeface);
                    Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_more_vert);
                    toolbar.setOverflowIcon(drawable);
                    couplesCollection.document(coupleRoomKey).collection("memories");
                    if (getIntent() != null) {
                        // The launching intent's "time" extra sets the cut-off, falling back to
                        // the current time when it is absent.
                        timestamp = getIntent().getLongExtra("time", System.currentTimeMillis());
                        emptyMessage.setText(String.format(Locale.getDefault(), getString(R.string.no_chat_before), DateUtils2.formatDate(host, timestamp)));
                    }
                    // Splits the cut-off into year, month and day so the date picker opens on that
                    // day.
                    Calendar selectedDate = Calendar.getInstance();
                    selectedDate.setTimeInMillis(timestamp);
                    year = selectedDate.get(Calendar.YEAR);
                    month = selectedDate.get(Calendar.MONTH);
                    dayOfMonth = selectedDate.get(Calendar.DATE);
                    statusText.setText(String.format(getString(R.string.chats_before), DateUtils2.formatDate(host, timestamp)));
                    // Change animations are turned off so the frequent notifyItemChanged calls
                    // from progress events redraw rows in place instead of cross-fading.
                    RecyclerView.ItemAnimator chatItemAnimator = recyclerView.getItemAnimator();
                    if (chatItemAnimator instanceof SimpleItemAnimator) {
                        ((SimpleItemAnimator) chatItemAnimator).setSupportsChangeAnimations(false);
                    }
                    // Both lists are created fresh and given to the adapter; later code mutates
                    // these same instances so the adapter sees the changes.
                    selectedContents = new ArrayList<>();
                    contents = new ArrayList<>();
                    adapter = new ChatAdapter(selectedContents, contents, this, this, host);
                    layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                    // Stacking from the end pins the list to the bottom, so rows inserted at index
                    // 0 appear above what is already on screen.
                    layoutManager.setStackFromEnd(true);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                    emptyTitle.setText(getString(R.string.no_result_found));
                    emptyImage.setImageResource(R.drawable.love_letter);
                    // Taps only matter in selection mode; long-presses start selection mode. Both
                    // skip date-section rows (cType 12).
                    recyclerView.addOnItemTouchListener(new RecyclerGestureListener(this, recyclerView, new RecyclerGestureListener.ItemClickListener() {

                        @Override
                        public void onItemClick(View view, int position) {
                            if (selectionMode) {
                                if (contents != null && !contents.isEmpty()) {
                                    if (contents.get(position).getCType() != 12) {
                                        toggleSelection(position);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                            // A long-press on a row that is neither a date section nor cType 16
                            // starts a fresh selection when none is active, then toggles that row.
                            if (contents != null && !contents.isEmpty()) {
                                if (contents.get(position).getCType() != 12) {
                                    if (contents.get(position).getCType() != 16) {
                                        if (!selectionMode) {
                                            selectedContents = new ArrayList<>();
                                            selectionMode = true;
                                            if (actionMode == null) {
                                                // The action bar is hidden while the contextual bar
                                                // is shown; onDestroyActionMode shows it again.
                                                getSupportActionBar().hide();
                                                actionMode = startActionMode(actionModeCallback);
                                            }
                                        }
                                        toggleSelection(position);
                                    }
                                }
                            }
                        }

                    }));
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            // When scrolling stops, the floating date label is hidden after 1000
                            // ms.
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        dateContainer.setVisibility(View.GONE);
                                    }

                                }, 1000);
                            }
                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int deltaX, int deltaY) {
                            super.onScrolled(recyclerView, deltaX, deltaY);
                            if (ChatByDateActivity.this.recyclerView != null) {
                                if (!contents.isEmpty()) {
                                    if (ChatByDateActivity.this.recyclerView.getAdapter() != null && !ChatByDateActivity.this.recyclerView.isComputingLayout()) {
                                        // A negative deltaY means the list is moving toward its
                                        // top, where older rows are inserted, so only upward
                                        // scrolls can trigger a further load.
                                        if (deltaY < 0) {
                                            // Paging needs more than 10 rows and the first visible
                                            // row at index 6 or less. Example: 40 rows with row 4
                                            // at the top loads more; with row 7 at the top it does
                                            // not.
                                            boolean shouldStartPagination = (contents != null && !contents.isEmpty() && contents.size() > 10) && isEligibleForPagination();
                                            if (shouldStartPagination) {
                                                if (!loading) {
                                                    // The load is posted so adapter inserts do not
                                                    // happen inside the scroll callback itself.
                                                    ChatByDateActivity.this.recyclerView.post(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            loadChats();
                                                        }

                                                    });
                                                }
                                            }
                                        }
                                        // With more than 10 rows, the floating label shows the
                                        // date of the first fully visible row when its index is
                                        // above 10; otherwise it is hidden. Example: row 15 fully
                                        // visible shows row 15's date, while row 3 hides the
                                        // label.
                                        if (contents != null && !contents.isEmpty() && contents.size() > 10) {
                                            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                                            try {
                                                if (position != RecyclerView.NO_POSITION && contents.size() > position && position > 10) {
                                                    dateContainer.setVisibility(View.VISIBLE);
                                                    dateText.setText(DateUtils2.formatDate(host, contents.get(position).getTimestamp()));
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
                        }

                    });
                    // Pull-to-refresh loads the next older batch rather than reloading the current
                    // one, unless a load is already running.
                    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                        @Override
                        public void onRefresh() {
                            if (!loading) {
                                loadChats();
                            }
                        }

                    });
                    // On this fresh empty list clearChats does nothing; the first load then reads
                    // from the initial cut-off.
                    clearChats();
                    loadChats();
                    // The partner avatar uses their image URL when it is a valid string; otherwise
                    // a bundled avatar is chosen, with the girl image only for a gender of
                    // "Female" in any case and the boy image for any other value, including null.
                    if (partnerEmail != null && partnerUser != null) {
                        if (MediaFiles.isValidString(partnerUser.getImageUrl())) {
                            IdGenerator.glideWith(WITHU.getInstance()).load(partnerUser.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.NONE).into(avatarImage);
                        } else {
                            int resLoader;
                            if (partnerUser.getGender() != null && partnerUser.getGender().equalsIgnoreCase("Female")) {
                                resLoader = R.drawable.avatar_girl;
                            } else {
                                resLoader = R.drawable.avatar_boy;
                            }
                            IdGenerator.glideWith(WITHU.getInstance()).load(resLoader).diskCacheStrategy(DiskCacheStrategy.NONE).into(avatarImage);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when the first visible row exists, lies inside contents and is at index 6 or
     * less. A list with no visible row (NO_POSITION) gives false.
     */
    private boolean isEligibleForPagination() {
        boolean eligible = false;
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItemPosition != RecyclerView.NO_POSITION) {
            try {
                if (contents.size() > firstVisibleItemPosition && firstVisibleItemPosition <= 6) {
                    eligible = true;
                }
            } catch (IndexOutOfBoundsException ignored) {
            }
        }
        return eligible;
    }

    /**
     * Inflates the menu that holds the change-date action.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.by_date_menu_chat, menu);
        return true;
    }

    /**
     * Opens a date picker on the current year, month and day; a picked date restarts the list from
     * that day.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_change_date) {
            DatePickerDialog datePickerDialog = new DatePickerDialog(host, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int pickedYear, int pickedMonth, int pickedDay) {
                    year = pickedYear;
                    month = pickedMonth;
                    dayOfMonth = pickedDay;
                    // GregorianCalendar with only a date gives midnight at the start of that day
                    // in the default time zone, so a picked day becomes a cut-off at its start.
                    calendar = new GregorianCalendar(year, month, dayOfMonth);
                    timestamp = calendar.getTimeInMillis();
                    statusText.setText(String.format(getString(R.string.chats_before), DateUtils2.formatDate(host, timestamp)));
                    emptyMessage.setText(String.format(Locale.getDefault(), getString(R.string.no_chat_before), DateUtils2.formatDate(host, timestamp)));
                    // The list is cleared before loading so rows from the previous cut-off do not
                    // mix with the new day's rows.
                    clearChats();
                    loadChats();
                }

            }, year, month, dayOfMonth);
            // Days after today cannot be picked.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePickerDialog.show();
            // Any active selection is ended when the picker opens, since the list it refers to is
            // about to be replaced.
            if (actionMode != null) {
                actionMode.finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears loading so a load that was stuck while paused does not block paging, then applies the
     * chat background from prefs on every return to the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        loading = false;
        String chatWallpaper = AppPrefs.getStringPrefOrNull("chat_wallpaper");
        int chatColor = AppPrefs.getIntPref("chat_colour");
        if (chatWallpaper != null) {
            // "default_wallpaper" loads a bundled image, grey under theme 16, downscaled to 480 by
            // 800 without disk caching.
            if (chatWallpaper.equalsIgnoreCase("default_wallpaper")) {
                wallpaperView.setVisibility(View.VISIBLE);
                int wallpaper;
                if (AppPrefs.getIntPref("theme") == 16) {
                    wallpaper = R.drawable.wallpaper_grey;
                } else {
                    wallpaper = R.drawable.default_wallpaper;
                }
                IdGenerator.glideWith(WITHU.getInstance()).load(wallpaper).override(480, 800).diskCacheStrategy(DiskCacheStrategy.NONE).into(wallpaperView);
            } else if (chatWallpaper.equalsIgnoreCase("no_wallpaper")) {
                // "no_wallpaper" hides the image, paints a fixed color and writes both prefs back,
                // with the color pref set to -1.
                wallpaperView.setVisibility(View.GONE);
                rootView.setBackgroundColor(ContextCompat.getColor(host, R.color.no_wallpaper));
                AppPrefs.putIntPref("chat_colour", -1);
                AppPrefs.putStringPref("chat_wallpaper", "no_wallpaper");
            } else {
                // Any other value is treated as a file path; the image is shown only when that
                // file exists, otherwise the view is left as it was.
                File file = new File(chatWallpaper);
                if (file.exists()) {
                    wallpaperView.setVisibility(View.VISIBLE);
                    ((AppRequestBuilder) IdGenerator.glideWith(WITHU.getInstance()).asDrawable().load(file)).override(480, 800).diskCacheStrategy(DiskCacheStrategy.NONE).into(wallpaperView);
                }
            }
        } else if (chatColor != -1) {
            // Without a wallpaper pref, a color pref other than -1 is painted as a plain
            // background.
            wallpaperView.setVisibility(View.GONE);
            rootView.setBackgroundColor(chatColor);
        }
    }

    /**
     * Registering in onStart and unregistering in onStop limits event delivery to while the screen
     * is visible, so events posted while stopped are not seen here.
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
     * A picked file that exists leads to a storage-write permission request;
     * FilePermissionCallback gets the result with the file and the value 7.
     */
    @Override
    public void onFileSelected(File file) {
        if (file != null && file.exists()) {
            new PermissionRequest(this).request("android.permission.WRITE_EXTERNAL_STORAGE").onResult(new FilePermissionCallback(this, file, 7));
        }
    }

    /**
     * MAIN_ORDERED delivers each event on the main thread through a queue, so it never runs inside
     * the poster's own call. Every branch first finds the row by key and skips the event when the
     * row is not in contents.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void handleEvents(EventIntent eventIntent) {
        if (eventIntent != null && eventIntent.getMessageIntent() != null && eventIntent.getMessageIntent().getAction() != null) {

            // Upload progress marks the row pending and stores the progress; completion marks it
            // sent, sets progress to 101 and hands it to sendUploadCompleted; failure only marks
            // it failed in memory without saving.
            if (AppUtils.isMessageAction(eventIntent, "com.example.withu.upload.progress.action")) {
                String key = eventIntent.getMessageIntent().getStringExtra("upload_task_id");
                if (key != null) {
                    int position = indexOfKey(key);
                    if (position != RecyclerView.NO_POSITION) {
                        String uploadStatus = eventIntent.getMessageIntent().getStringExtra("upload_status");
                        if (uploadStatus != null) {
                            if (uploadStatus.equalsIgnoreCase("upload_progress")) {
                                // A missing progress extra gives -1.
                                lastProgress = eventIntent.getMessageIntent().getIntExtra("upload_current_progress", -1);
                                contents.get(position).setStatus("pending");
                                contents.get(position).setProgress(lastProgress);
                                // Progress is saved to the store as well as redrawn, so a reopened
                                // list shows the same state.
                                chatRepository.saveContent(contents.get(position), false);
                                updateItem(position);
                            } else if (uploadStatus.equalsIgnoreCase("upload_completed")) {
                                lastProgress = eventIntent.getMessageIntent().getIntExtra("upload_current_progress", -1);
                                if (position != RecyclerView.NO_POSITION) {
                                    contents.get(position).setStatus("sent");
                                    contents.get(position).setProgress(101);
                                    chatRepository.sendUploadCompleted(contents.get(position));
                                    updateItem(position);
                                }
                            } else if (uploadStatus.equalsIgnoreCase("upload_failed")) {
                                contents.get(position).setStatus("failed");
                                updateItem(position);
                            }
                        }
                    }
                }
            }

            // A completed download sets the row's progress to 101 unless the response is
            // "download_failed". A failure shows a one-button dialog with the service's message,
            // or the default failure text when that message is not a valid string.
            if (AppUtils.isMessageAction(eventIntent, "com.example.withu.download_complete")) {
                String key = eventIntent.getMessageIntent().getStringExtra("key");
                String downloadResponse = eventIntent.getMessageIntent().getStringExtra("download_response");
                String streamMessage = eventIntent.getMessageIntent().getStringExtra("download_message");
                if (MediaFiles.isValidString(key)) {
                    if (!isFinishing()) {
                        int position = indexOfKey(key);
                        if (position != RecyclerView.NO_POSITION && !"download_failed".equals(downloadResponse)) {
                            contents.get(position).setProgress(101);
                            updateItem(position);
                        }
                    }
                }
                if (MediaFiles.isValidString(downloadResponse)) {
                    if (downloadResponse.equals("download_failed")) {
                        if (!isFinishing()) {
                            if (!MediaFiles.isValidString(streamMessage)) {
                                streamMessage = getString(R.string.download_failed);
                            }
                            // The dialog listener does nothing on either button; the dialog only
                            // informs.
                            GenericDialog.GenericDialogListener genericDialogListener = new GenericDialog.GenericDialogListener() {

                                @Override
                                public void onConfirm(boolean closeDialog) {
                                }

                                @Override
                                public void onCancel() {
                                }

                            };
                            GenericDialog genericDialog = new GenericDialog(host, 1, genericDialogListener);
                            genericDialog.setIconForFlags(2);
                            genericDialog.message = getString(R.string.download);
                            genericDialog.message = streamMessage;
                            genericDialog.show();
                        }
                    }
                }
            }

            // Download progress updates the matching row; a missing progress extra counts as 0.
            if (AppUtils.isMessageAction(eventIntent, "com.example.withu.download_update")) {
                Intent serviceIntent = eventIntent.getMessageIntent();
                if (serviceIntent != null) {
                    String key = serviceIntent.getStringExtra("key");
                    int progress = serviceIntent.getIntExtra("download_progress", 0);
                    if (key != null) {
                        if (!host.isFinishing()) {
                            int position = indexOfKey(key);
                            if (position != RecyclerView.NO_POSITION) {
                                contents.get(position).setProgress(progress);
                                updateItem(position);
                            }
                        }
                    }
                }
            }

            // A delete event removes the row, which may also remove now-empty date sections and
            // show the empty state.
            if (AppUtils.isMessageAction(eventIntent, "com.example.withu.message.chat_delete")) {
                swipeRefresh.setRefreshing(false);
                Intent serviceIntent = eventIntent.getMessageIntent();
                if (serviceIntent != null) {
                    String key = serviceIntent.getStringExtra("key");
                    if (key != null) {
                        if (!isFinishing()) {
                            int position = indexOfKey(key);
                            if (position != RecyclerView.NO_POSITION) {
                                removeItem(position);
                            }
                        }
                    }
                }
            }

            // A read event marks the row seen and stamps the seen time with the local clock.
            if (AppUtils.isMessageAction(eventIntent, "com.example.withu.message.chat_read")) {
                swipeRefresh.setRefreshing(false);
                Intent serviceIntent = eventIntent.getMessageIntent();
                if (serviceIntent != null) {
                    String key = serviceIntent.getStringExtra("key");
                    if (key != null) {
                        if (!isFinishing()) {
                            int position = indexOfKey(key);
                            if (position != RecyclerView.NO_POSITION && contents.get(position) != null) {
                                contents.get(position).setStatus("seen");
                                contents.get(position).setSeenTime(System.currentTimeMillis());
                                updateItem(position);
                            }
                        }
                    }
                }
            }

            // A receipt marks the row delivered unless it is already seen, so a late receipt never
            // downgrades a seen row.
            if (AppUtils.isMessageAction(eventIntent, "com.example.withu.message.chat_receipt")) {
                swipeRefresh.setRefreshing(false);
                Intent serviceIntent = eventIntent.getMessageIntent();
                if (serviceIntent != null) {
                    String key = serviceIntent.getStringExtra("key");
                    if (key != null) {
                        if (!isFinishing()) {
                            int position = indexOfKey(key);
                            if (position != RecyclerView.NO_POSITION && contents.get(position) != null) {
                                if (!contents.get(position).getStatus().equals("seen")) {
                                    contents.get(position).setStatus("delivered");
                                    updateItem(position);
                                }
                            }
                        }
                    }
                }
            }

            // Edit and append events both replace the row's text, but only with a valid non-empty
            // string; otherwise the row is left unchanged.
            if (AppUtils.isMessageAction(eventIntent, "com.example.withu.message.chat_edit") || AppUtils.isMessageAction(eventIntent, "com.example.withu.message.chat_append")) {
                swipeRefresh.setRefreshing(false);
                Intent serviceIntent = eventIntent.getMessageIntent();
                if (serviceIntent != null) {
                    String key = serviceIntent.getStringExtra("key");
                    String updatedMessage = serviceIntent.getStringExtra("content");
                    if (key != null) {
                        if (!isFinishing()) {
                            int position = indexOfKey(key);
                            if (position != RecyclerView.NO_POSITION && contents.get(position) != null) {
                                if (MediaFiles.isValidString(updatedMessage)) {
                                    contents.get(position).setContent(updatedMessage);
                                    updateItem(position);
                                }
                            }
                        }
                    }
                }
            }

            // A general chat event clears the loading flag and, once the server fetch reports
            // completion, loads again so newly stored rows appear.
            if (AppUtils.isMessageAction(eventIntent, "com.example.withu.message.chat")) {
                loading = false;
                swipeRefresh.setRefreshing(false);
                boolean fetchServerChatCompleted = eventIntent.getMessageIntent().getBooleanExtra("fetch_server_chat_complete", false);
                if (fetchServerChatCompleted) {
                    if (!isFinishing()) {
                        loadChats();
                    } else {
                        swipeRefresh.setRefreshing(false);
                    }
                }
                // chat_type "chat_delete" removes the row named by the delete_message extra; any
                // exception here is printed and the event is dropped.
                String model = eventIntent.getMessageIntent().getStringExtra("chat_type");
                if (model != null) {
                    try {
                        if (!isFinishing()) {
                            if (model.equals("chat_delete")) {
                                String deletedMessageKey = eventIntent.getMessageIntent().getStringExtra("delete_message");
                                if (deletedMessageKey != null && !deletedMessageKey.isEmpty()) {
                                    int position = indexOfKey(deletedMessageKey);
                                    if (position != RecyclerView.NO_POSITION) {
                                        removeItem(position);
                                    }
                                }
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * When this screen is the task root, it opens ChatActivity on a new task and stays open.
     * Otherwise it returns RESULT_OK if stars were changed or a row was removed, and
     * RESULT_CANCELED if not.
     */
    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {
            Intent intent = new Intent(host, ChatActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            setResult(dataChanged ? RESULT_OK : RESULT_CANCELED);
            finish();
            IdGenerator.finishAll(host);
        }
    }

    /**
     * Routes the back arrow, the partner avatar and the offline banner's dismiss button.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.avatar_you_small:
                Intent intent = new Intent(host, ProfileActivity.class);
                // NEW_TASK with CLEAR_TASK starts the profile in a fresh task and clears the
                // existing one; the partner's id comes from the "partner_USER_ID" pref.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("uid", AppPrefs.getStringPrefOrNull("partner_" + "USER_ID"));
                startActivity(intent);
                break;
            case R.id.dismiss_btn:
                commonSnackbar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Jumping to a message is not supported on this screen, so the call does nothing.
     */
    @Override
    public void onScrollToMessage(Content msgData) {
    }

    /**
     * Removes one row and notifies the adapter, then re-checks date sections and the empty state.
     * It is skipped while the list computes layout or when the position is past the end.
     */
    public final void removeItem(int position) {
        if (!recyclerView.isComputingLayout()) {
            if (contents != null && !contents.isEmpty() && contents.size() > position) {
                dataChanged = true;
                contents.remove(position);
                adapter.notifyItemRemoved(position);
                removeDateSections();
            }
        }
    }

    /**
     * Clears loading and the refresh spinner, then shows the empty view only for a non-null empty
     * list. A null list falls to the branch that shows the list.
     */
    public final void updateEmptyState() {
        loading = false;
        swipeRefresh.setRefreshing(false);
        if (contents != null && contents.isEmpty()) {
            swipeRefresh.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
        } else {
            swipeRefresh.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }
    }

    // Removes the date sections when no message is left below them
    public final void removeDateSections() {
        // The scan collects indices from the top and stops at the first row that is not a date
        // section. Example: [section, message] stops at index 1 with lastSectionFound false, so
        // nothing is removed; [section] alone keeps it true and removes index 0.
        boolean lastSectionFound = true;
        ArrayList<Integer> datePositions = new ArrayList<>();
        if (contents != null && !contents.isEmpty()) {
            for (int i = 0; i < contents.size(); i++) {
                Content content = contents.get(i);
                if (content != null) {
                    if (content.getCType() == 12) {
                        lastSectionFound = true;
                    } else {
                        lastSectionFound = false;
                    }
                    datePositions.add(i);
                    if (!lastSectionFound) break;
                }
            }
            // Removal runs only when every non-null row scanned was a date section; an empty list
            // skips straight to updateEmptyState.
            if (lastSectionFound) {
                if (!datePositions.isEmpty()) {
                    for (int datePosition : datePositions) {
                        removeItem(datePosition);
                    }
                }
            }
        }
        // Runs on every path, so each removal or rebind also refreshes the empty-state view.
        updateEmptyState();
    }

    /**
     * Empties contents in place so the adapter, which shares the list, sees it empty. The notify
     * and date-section pass are skipped while the list computes layout, and nothing happens for an
     * already empty list.
     */
    @SuppressLint("NotifyDataSetChanged")
    public final void clearChats() {
        if (contents != null && !contents.isEmpty()) {
            contents.clear();
            if (!recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
                loading = false;
                removeDateSections();
            }
        }
    }

    /**
     * Reads one batch of rows at or before timestamp and passes it to loadNextChunk. It does
     * nothing before onCreate has built the adapter.
     */
    public final void loadChats() {
        if (adapter == null) {
            return;
        }
        fetchedContents = new ArrayList<>();
        // The cut-off is captured first; loadNextChunk later moves timestamp back for the next
        // call.
        long beforeTime = timestamp;
        Objects.requireNonNull(chatRepository);
        // The chain below builds a query over Content rows, using the cType property with each
        // listed value and the timestamp property with beforeTime, then runs it into
        // fetchedContents.
        QueryBuilder builder = DataStore.boxStore.j(Content.class).e();
        Property<Content> cType = ContentEntityInfo.cType;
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
        Property<Content> contentTime = ContentEntityInfo.timestamp;
        builder.z(contentTime, beforeTime);
        builder.U(contentTime, 1);
        fetchedContents = builder.c().r(0L, 100L);
        // A non-empty batch turns on the spinner and loading flag, which loadNextChunk clears when
        // the batch is drained.
        if (fetchedContents != null && !fetchedContents.isEmpty()) {
            swipeRefresh.setRefreshing(true);
            loading = true;
            // The day group is seeded from the row now at the top, or from the first fetched row
            // on an empty list, so the first incoming row only gets a date section when its day
            // differs.
            if (contents != null && !contents.isEmpty()) {
                lastSectionTime = contents.get(0).getTimestamp();
            } else {
                lastSectionTime = fetchedContents.get(0).getTimestamp();
            }
            loadNextChunk();
        } else {
            // An empty batch ends loading at once and shows the empty view when no rows were
            // loaded before.
            swipeRefresh.setRefreshing(false);
            loading = false;
            updateEmptyState();
        }
    }

    /**
     * Pushes the current list references into the adapter, then either rebinds everything
     * (NO_POSITION) or redraws the one row.
     */
    public void refreshAdapter(int position) {
        adapter.selectedContents = selectedContents;
        adapter.contents = contents;
        if (position == RecyclerView.NO_POSITION) {
            if (!recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
                loading = false;
                removeDateSections();
            }
        } else {
            updateItem(position);
        }
    }

    /**
     * Adds or removes the row at position while the contextual bar is active; a full selection of
     * 100 shows a toast instead of adding. The title shows the count, and invalidate re-runs
     * onPrepareActionMode for icons and empty-selection handling.
     */
    public void toggleSelection(int position) {
        if (actionMode != null) {
            if (selectedContents.contains(contents.get(position))) {
                selectedContents.remove(contents.get(position));
            } else if (selectedContents.size() < 100) {
                selectedContents.add(contents.get(position));
            } else {
                Toast.makeText(this, getString(R.string.max_limit_reached), Toast.LENGTH_SHORT).show();
            }
            if (!selectedContents.isEmpty()) {
                actionMode.setTitle(selectedContents.size() + "");
            } else {
                actionMode.setTitle("");
            }
            actionMode.invalidate();
            refreshAdapter(position);
        }
    }

    /**
     * Linear scan returning the first row whose key equals the given key, or NO_POSITION when
     * contents is null, empty or has no match.
     */
    public final int indexOfKey(String key) {
        int position = RecyclerView.NO_POSITION;
        if (contents != null && !contents.isEmpty()) {
            for (int i = 0; i < contents.size(); i++) {
                if (contents.get(i).getKey().equals(key)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Notifies a single row change unless the list is computing layout, when a notify would be
     * rejected; loading is cleared only when the notify path runs.
     */
    public final void updateItem(int position) {
        if (!recyclerView.isComputingLayout()) {
            if (contents != null && !contents.isEmpty() && contents.size() > position) {
                adapter.notifyItemChanged(position);
            }
            loading = false;
        }
    }

    /**
     * Notifies an insert at position, with the same layout guard and loading reset as updateItem.
     */
    public final void insertItemAt(int position) {
        if (!recyclerView.isComputingLayout()) {
            if (contents != null && !contents.isEmpty() && contents.size() > position) {
                adapter.notifyItemInserted(position);
            }
            loading = false;
        }
    }

    /**
     * Moves fetched rows one at a time to the top of contents, recursing until fetchedContents is
     * empty. Example on an empty list: row A of day 2 matches the seeded day and goes to index 0;
     * row B of day 1 first adds a section stamped with A's time, then B above it, giving [B,
     * section(day 2), A].
     */
    public final void loadNextChunk() {
        if (fetchedContents != null && !fetchedContents.isEmpty()) {
            Content messageData = fetchedContents.get(0);
            // Rows that contents.contains already reports are skipped but still dropped from
            // fetchedContents, so a repeated load does not duplicate them.
            if (messageData != null && contents != null && !contents.contains(messageData)) {
                if (!DateUtils2.isSameDay(lastSectionTime, messageData.getTimestamp())) {
                    // The new date-section row carries lastSectionTime, the day of the rows below
                    // it, with cType 12 and a fresh id; it is inserted before the older row that
                    // opens a new day.
                    Content messageDataDate = new Content(lastSectionTime, null, 12, null, null, IdGenerator.newId(), null, 0L, null, -1L, "date_section");
                    contents.add(0, messageDataDate);
                    insertItemAt(0);
                    lastSectionTime = messageData.getTimestamp();
                }
                contents.add(0, messageData);
                insertItemAt(0);
            }
            if (fetchedContents != null && !fetchedContents.isEmpty()) {
                fetchedContents.remove(0);
            }
            // Each call removes the head before recursing, so the recursion depth equals the batch
            // size.
            loadNextChunk();
        } else {
            swipeRefresh.setRefreshing(false);
            loading = false;
            // Once drained, timestamp moves to the first row from the top that passes
            // isShareableContent, skipping date sections added above it, so the next load reads
            // rows before that point.
            if (contents != null && !contents.isEmpty()) {
                Content messageData = contents.get(0);
                int i = 0;
                while (!MediaFiles.isShareableContent(messageData)) {
                    messageData = contents.get(++i);
                }
                timestamp = messageData.getTimestamp();
            }
            // The empty-state text is rewritten with the new cut-off even when rows are shown.
            emptyMessage.setText(String.format(Locale.getDefault(), getString(R.string.no_chat_before), DateUtils2.formatDate(host, timestamp)));
            updateEmptyState();
        }
    }

    /**
     * A connectivity state value of 1 hides the offline banner; any other value shows it.
     */
    @Override
    public void onConnectivityChanged(ConnectivityEvent event) {
        if (event.state.value == 1) {
            if (commonSnackbar.getVisibility() == View.VISIBLE) {
                commonSnackbar.setVisibility(View.GONE);
            }
        } else {
            commonSnackbar.setVisibility(View.VISIBLE);
        }
    }

}
