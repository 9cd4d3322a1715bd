/*
 * Reads image rows, and video rows when allowed, from the media store on a background thread,
 * groups them by bucket into PhotoDirectory objects and passes the list to a DirectoryListCallback
 * on the main thread. The column count, the limit, the video switch and the chosen paths are read
 * from the static SelectionState, which this activity reads but never writes. Each pick reported
 * through onItemSelected refreshes the title. Done, or a single pick under a limit of one, copies
 * SelectionState.selectedFiles into the result intent and finishes.
 */
package com.alravio.withu.modules.filepicker;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alravio.withu.R;
import com.alravio.withu.modules.filepicker.models.Media;
import com.alravio.withu.modules.filepicker.models.PhotoDirectory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import adapters.MediaAdapter;
import filepicker.DirectoryListCallback;
import filepicker.MediaScrollListener;
import filepicker.SelectionState;

/**
 * Grid of the device's pictures (and videos, unless only images are asked for), read from the
 * media store. The chosen paths go back under "SELECTED_PHOTOS"; with a limit of one, choosing a
 * picture returns at once.
 */
public class MediaDetailsActivity extends AppCompatActivity implements MediaAdapter.Listener {

    /**
     * Intent extras read once in onCreate: EXTRA_TITLE is shown while nothing is chosen and
     * EXTRA_MEDIA_TYPE decides on videos. KEY_SELECTED_MEDIA is the result key, and its value is
     * "SELECTED_PHOTOS" even when videos are among the paths.
     */
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_MEDIA_TYPE = "EXTRA_MEDIA_TYPE";
    public static final String KEY_SELECTED_MEDIA = "SELECTED_PHOTOS";
    /**
     * Item ids of the two menu entries built in onCreateOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    private static final int MENU_DONE = 1;
    private static final int MENU_SELECT_ALL = 2;

    public View emptyView;
    public RecyclerView recyclerView;
    /**
     * Never assigned in this class; the select-all branch checks it for null.
     */
    public MediaAdapter photoGridAdapter;
    public RequestManager mGlideRequestManager;
    public MenuItem selectAllItem;
    private String pickerTitle;
    private int mediaType;
    /**
     * Bound to the main looper so the loader thread can hand its result back to the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_details);
        pickerTitle = getIntent().getStringExtra(EXTRA_TITLE);
        // A missing extra gives 0, which is not Media.TYPE_IMAGE, so videos are then included
        // whenever SelectionState.showVideos is set.
        mediaType = getIntent().getIntExtra(EXTRA_MEDIA_TYPE, 0);
        emptyView = findViewById(R.id.empty_view);
        recyclerView = findViewById(R.id.recyclerview);
        // Tied to this activity's lifecycle; loadImages resumes it if it has been paused.
        mGlideRequestManager = Glide.with(this);
        // GridLayoutManager rejects a span count below 1, so an unset or zero column count falls
        // back to one column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, Math.max(1, SelectionState.columnCount)));
        recyclerView.addOnScrollListener(new MediaScrollListener(this));
        // Shows the count of an existing selection at once, before the media query has run.
        setTitle(SelectionState.INSTANCE.selectionCount());
        loadMedia();
    }

    /** Picks Glide's paused thumbnail loads up again once scrolling slows. */
    public static void loadImages(MediaDetailsActivity activity) {
        if (activity.mGlideRequestManager.isPaused()) {
            activity.mGlideRequestManager.resumeRequests();
        }
    }

    /** Shows the number of chosen items (out of the limit) in the title, or the picker's title. */
    @Override
    public void setTitle(int count) {
        // Overrides Activity.setTitle(int), the string-resource overload, so in this class an int
        // title is always treated as a count. Examples: 0 gives the picker title, or an empty one;
        // 3 with maxCount 10 gives "3/10"; 3 with maxCount -1 gives "3".
        if (count <= 0) {
            super.setTitle(pickerTitle != null ? pickerTitle : "");
        } else if (SelectionState.maxCount > 0) {
            super.setTitle(count + "/" + SelectionState.maxCount);
        } else {
            super.setTitle(String.valueOf(count));
        }
    }

    /**
     * Each call starts a new thread. The query runs off the UI thread and the result is posted
     * back through mainHandler.
     */
    private void loadMedia() {
        // Decided on the UI thread before the thread starts, so the loader never reads mediaType
        // itself.
        final boolean withVideos = mediaType != Media.TYPE_IMAGE && SelectionState.showVideos;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PhotoDirectory> directories = queryDirectories(withVideos);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped when the activity is finishing, so a slow query cannot deliver
                        // directories to a screen that is closing.
                        if (!isFinishing()) new DirectoryListCallback(MediaDetailsActivity.this).onResult(directories);
                    }
                });
            }
        }, "media-loader").start();
    }

    /**
     * Images are read first, then videos into the same map. LinkedHashMap keeps buckets in
     * first-seen order and both queries sort newest first. Folders therefore come ordered by their
     * newest image, and video-only folders follow all image folders. Within a shared folder,
     * videos follow its images.
     */
    List<PhotoDirectory> queryDirectories(boolean withVideos) {
        Map<String, PhotoDirectory> directories = new LinkedHashMap<>();
        queryInto(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Media.TYPE_IMAGE, directories);
        if (withVideos) {
            queryInto(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Media.TYPE_VIDEO, directories);
        }
        return new ArrayList<>(directories.values());
    }

    private void queryInto(Uri uri, int type, Map<String, PhotoDirectory> directories) {
        // The column order fixes the cursor indexes used below: 0 id, 1 display name, 2 file path,
        // 3 bucket id, 4 bucket name.
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.BUCKET_ID,
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME};
        // try-with-resources closes the cursor on every path, including the early return for a
        // null cursor.
        try (Cursor cursor = getContentResolver().query(uri, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            if (cursor == null) return;
            while (cursor.moveToNext()) {
                String path = cursor.getString(2);
                // Rows without a file path are skipped, since the path is what the picker returns.
                if (path == null) continue;
                // String.valueOf turns a null bucket id into "null", so all rows without a bucket
                // share one directory under that key.
                String bucketId = String.valueOf(cursor.getString(3));
                PhotoDirectory directory = directories.get(bucketId);
                if (directory == null) {
                    // The first row seen for a bucket supplies the directory's name.
                    directory = new PhotoDirectory(bucketId, cursor.getString(4));
                    directories.put(bucketId, directory);
                }
                directory.addMedia(new Media(cursor.getLong(0), cursor.getString(1), path, type));
            }
        }
    }

    @Override
    public void onItemSelected() {
        // Reads the count back from SelectionState, so the title reflects whatever has already
        // changed there.
        int count = SelectionState.INSTANCE.selectionCount();
        setTitle(count);
        // With a limit of one, the first pick ends the screen at once. A count of 1 under any
        // other limit only updates the title.
        if (SelectionState.maxCount == 1 && count == 1) {
            returnSelection();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Done is always in the action bar. Select-all is added only when maxCount is -1, so
        // selectAllItem stays null otherwise.
        menu.add(Menu.NONE, MENU_DONE, Menu.NONE, android.R.string.ok).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (SelectionState.maxCount == -1) {
            selectAllItem = menu.add(Menu.NONE, MENU_SELECT_ALL, Menu.NONE, android.R.string.selectAll);
            selectAllItem.setCheckable(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_DONE) {
            returnSelection();
            return true;
        } else if (item.getItemId() == MENU_SELECT_ALL && photoGridAdapter != null) {
            // Flips the check mark first and then passes the new state, so one tap selects
            // everything and the next clears it.
            item.setChecked(!item.isChecked());
            photoGridAdapter.selectAll(item.isChecked());
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * putStringArrayListExtra needs an ArrayList, hence the copy of selectedFiles. The result is
     * set before finish so the caller receives it.
     */
    private void returnSelection() {
        Intent data = new Intent();
        data.putStringArrayListExtra(KEY_SELECTED_MEDIA, new ArrayList<>(SelectionState.selectedFiles));
        setResult(RESULT_OK, data);
        finish();
    }
}
