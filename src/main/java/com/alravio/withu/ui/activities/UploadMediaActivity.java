/*
 * Lets the user review media before sending. In onCreate it copies each incoming file path or
 * content URI into a newly created local file and wraps each copy as a Content item, with CType 1
 * for GIFs and images and 2 for videos. It shows that one list in a full-size pager and a
 * thumbnail strip. The selected flag on the items is the shared state: selectItem sets it on
 * exactly one valid index, and getSelectedIndex reads it back for delete, edit and the drawing
 * result. Swiping the pager selects the matching thumbnail, and editing an image opens
 * DrawingActivity, whose returned path replaces that item's content.
 */
package com.alravio.withu.ui.activities;

import app.adapters.FullMediaAdapter;
import app.adapters.RecyclerGestureListener;
import app.adapters.ThumbAdapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.alravio.withu.R;
import com.alravio.withu.model.Content;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import helpers.IdGenerator;
import app.ui.listeners.CaptionWatcher;
import app.ui.listeners.UploadMediaItemListener;

import app.dialog.LoadingDialog;

import scrolling.PagingScrollListener;
import scrolling.PositionCallback;

import app.emoticon.MediaFiles;

public class UploadMediaActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Index used for the first scroll and selection in onCreate, and returned by getSelectedIndex
     * when no item carries the selected flag.
     */
    public static final int DEFAULT_POSITION = 0;

    public LoadingDialog progressDialog;
    /**
     * One list backs both adapters, so every change to it must be followed by notifying both
     * localAdapter and smallAdapter.
     */
    public List<Content> mediaList;
    public ThumbAdapter smallAdapter;
    public FullMediaAdapter localAdapter;
    public RecyclerView smallRecycler, localRecycler;
    public AppCompatImageButton editButton, deleteButton, backButton;
    public FloatingActionButton sendButton;
    public LinearLayoutCompat controlsView;
    public AppCompatEditText captionEdit;
    /**
     * Alias of this, passed wherever a Context or Activity is needed.
     */
    public AppCompatActivity activity = this;
    /**
     * Read from the from_Chat extra; it decides whether the caption field is shown, watched and
     * reloaded per item in selectItem.
     */
    public boolean fromChat = false;

    public UploadMediaActivity() {
        new Handler();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_slide_viewer);

        // All setup, including view binding and listeners, happens only when an intent is present.
        if (getIntent() != null) {

            // The non-cancelable dialog covers the file copying below and is dismissed once both
            // adapters are set; it is not shown if the activity is already finishing.
            progressDialog = new LoadingDialog(activity);
            progressDialog.setCancelable(false);
            if (!isFinishing()) {
                if (progressDialog != null && !progressDialog.isShowing())
                    progressDialog.show();
            }

            fromChat = getIntent().getBooleanExtra("from_Chat", false);
            // Plain path strings, opened with MediaFiles.openPathStream, in contrast to the
            // content URIs on the next line, which are opened through the content resolver.
            List<String> compressedList = getIntent().getStringArrayListExtra("media_list");
            List<Uri> uriList = getIntent().getParcelableArrayListExtra("uri_media_list");
            mediaList = new ArrayList<>();


            File file;
            // Entries whose file name fails isValidString are skipped silently; an exception while
            // opening or copying shows a file-not-found toast and the loop moves on to the next
            // entry.
            if (compressedList != null && !compressedList.isEmpty()) {
                for (String url : compressedList) {
                    String path = MediaFiles.getFileNameFromPath(url);

                    if (MediaFiles.isValidString(path)) {
                        // Try-with-resources closes the source stream after the copy, also when
                        // the copy throws.
                        try (InputStream inputStream = MediaFiles.openPathStream(url)) {
                            // Type 7 is copied as a GIF only when the name ends in .gif, compared
                            // case-sensitively; a type-7 entry with another ending matches neither
                            // later branch and adds nothing.
                            if (MediaFiles.getMediaTypeFromUrl(url) == 7 &&
                                    path.endsWith(".gif")) {
                                file = MediaFiles.newGifSentFile();
                                if (file != null) {
                                    MediaFiles.copyStreamToFile(inputStream, file);
                                    if (file != null && file.exists()) {
                                        Content content = new Content();
                                        content.setContent(file.getAbsolutePath());
                                        // GIFs get CType 1 like images, so selectItem shows the
                                        // edit button for them too.
                                        content.setCType(1);
                                        content.setSelected(false);
                                        mediaList.add(content);
                                    }
                                }
                            } else if (MediaFiles.getMediaTypeFromUrl(url) == 1) {
                                file = MediaFiles.newImageSentFile();
                                if (file != null) {
                                    MediaFiles.copyStreamToFile(inputStream, file);
                                    if (file != null && file.exists()) {
                                        Content content = new Content();
                                        content.setContent(file.getAbsolutePath());
                                        content.setCType(1);
                                        content.setSelected(false);
                                        mediaList.add(content);
                                    }
                                }
                            } else if (MediaFiles.getMediaTypeFromUrl(url) == 3) {
                                file = MediaFiles.newVideoSentFile();
                                if (file != null) {
                                    MediaFiles.copyStreamToFile(inputStream, file);
                                    if (file != null && file.exists()) {
                                        Content content = new Content();
                                        content.setContent(file.getAbsolutePath());
                                        // Videos get CType 2, which hides the edit button in
                                        // selectItem.
                                        content.setCType(2);
                                        content.setSelected(false);
                                        mediaList.add(content);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(activity, getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            if (uriList != null && !uriList.isEmpty()) {
                for (Uri uri : uriList) {
                    // For URIs the display name is validated; the GIF branch takes the type from
                    // the URI, while the image and video branches derive it from the display name.
                    String path = MediaFiles.getDisplayName(uri);

                    if (MediaFiles.isValidString(path)) {
                        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                            if (MediaFiles.getMediaTypeFromUri(uri) == 7 && path.endsWith(".gif")) {
                                file = MediaFiles.newGifSentFile();
                                if (file != null) {
                                    MediaFiles.copyStreamToFile(inputStream, file);
                                    if (file != null && file.exists()) {
                                        Content content = new Content();
                                        content.setContent(file.getAbsolutePath());
                                        content.setCType(1);
                                        content.setSelected(false);
                                        mediaList.add(content);
                                    }
                                }
                            } else if (MediaFiles.getMediaTypeFromUrl(path) == 1) {
                                file = MediaFiles.newImageSentFile();
                                if (file != null) {
                                    MediaFiles.copyStreamToFile(inputStream, file);
                                    if (file != null && file.exists()) {
                                        Content content = new Content();
                                        content.setContent(file.getAbsolutePath());
                                        content.setCType(1);
                                        content.setSelected(false);
                                        mediaList.add(content);
                                    }
                                }
                            } else if (MediaFiles.getMediaTypeFromUrl(path) == 3) {
                                file = MediaFiles.newVideoSentFile();
                                if (file != null) {
                                    MediaFiles.copyStreamToFile(inputStream, file);
                                    if (file != null && file.exists()) {
                                        Content content = new Content();
                                        content.setContent(file.getAbsolutePath());
                                        content.setCType(2);
                                        content.setSelected(false);
                                        mediaList.add(content);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(activity, getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            // finish() does not end onCreate: views and listeners are still bound below, but the
            // isEmpty guards keep both adapters from being created.
            if (mediaList.isEmpty()) {
                Toast.makeText(activity, getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                finish();
            }

            controlsView = findViewById(R.id.mControlsView);
            smallRecycler = findViewById(R.id.mSmallRecycler);
            localRecycler = findViewById(R.id.mLocalRecycler);
            editButton = findViewById(R.id.btn_edit);
            deleteButton = findViewById(R.id.btn_delete);
            backButton = findViewById(R.id.btn_back);
            sendButton = findViewById(R.id.send_btn);
            captionEdit = findViewById(R.id.et_caption);

            backButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            sendButton.setOnClickListener(this);
            // The watcher is attached only in chat mode, matching the caption field being visible
            // only then.
            if (fromChat)
                captionEdit.addTextChangedListener(new CaptionWatcher(this));


            // The pager adapter is set up and scrolled to the first item before the thumbnail
            // strip exists; scrollToItem does not touch smallAdapter.
            if (mediaList != null && !mediaList.isEmpty()) {
                localAdapter = new FullMediaAdapter(mediaList, activity, null);
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
                localRecycler.setLayoutManager(layoutManager);
                localRecycler.setAdapter(localAdapter);
                scrollToItem(DEFAULT_POSITION);
            }

            // smallAdapter must exist before selectItem runs, because selectItem notifies it; the
            // first item becomes the selected one here.
            if (mediaList != null && !mediaList.isEmpty()) {
                smallAdapter = new ThumbAdapter(mediaList, activity);
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
                smallRecycler.setLayoutManager(layoutManager);
                smallRecycler.setAdapter(smallAdapter);
                smallRecycler.addOnItemTouchListener(new RecyclerGestureListener(this, smallRecycler, new UploadMediaItemListener(this)));
                selectItem(DEFAULT_POSITION);
            }

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            if (fromChat)
                captionEdit.setVisibility(View.VISIBLE);
            else
                captionEdit.setVisibility(View.GONE);

            // The snap helper makes the pager settle one item per page, and the scroll listener
            // reports the settled position so the thumbnail selection follows swipes.
            SnapHelper mSnapHelper = new PagerSnapHelper();
            mSnapHelper.attachToRecyclerView(localRecycler);

            localRecycler.addOnScrollListener(new PagingScrollListener(mSnapHelper, 2, new PositionCallback() {
                @Override
                public void onPositionChanged(int position) {
                    selectItem(position);
                }
            }));
        }
    }

    /**
     * Returns false while the activity is finishing, or when index is past the end or points at a
     * null entry; index must be non-negative, since a negative value passes the size check and
     * reaches get.
     */
    public final boolean isValidIndex(int index) {
        return !activity.isFinishing() && mediaList != null && !mediaList.isEmpty() && mediaList.size() > index && mediaList.get(index) != null;
    }

    /**
     * Returns the first item with the selected flag; because selectItem clears every other flag,
     * this is the item currently on screen.
     */
    public final int getSelectedIndex() {
        for (int i = 0; i < mediaList.size(); i++) {
            if (mediaList.get(i) != null && mediaList.get(i).isSelected()) {
                return i;
            }
        }
        return DEFAULT_POSITION;
    }

    /**
     * Invalid positions are ignored; otherwise only position is marked selected, the edit button
     * and caption follow that item, and the whole thumbnail strip is redrawn so the highlight
     * moves.
     */
    public final void selectItem(int position) {
        if (isValidIndex(position)) {
            for (int i = 0; i < mediaList.size(); i++) {
                if (mediaList.get(i) != null)
                    mediaList.get(i).setSelected(position == i);
            }
            // Only CType 1 items, images and GIFs, can be edited; for other items the button keeps
            // its space in the layout but is invisible.
            if (mediaList.get(position).getCType() == 1) {
                editButton.setVisibility(View.VISIBLE);
                editButton.setOnClickListener(this);
            } else {
                editButton.setVisibility(View.INVISIBLE);
                // Any click listener set by an earlier image selection stays attached; onClick
                // checks CType again before opening the editor.
                editButton.setOnKeyListener(null);
            }
            // The caption is reloaded from the item's sub content, or cleared, so text from the
            // previous item is not carried over.
            if (fromChat)
                if (MediaFiles.isValidString(mediaList.get(position).getSub_content()))
                    captionEdit.setText(mediaList.get(position).getSub_content());
                else captionEdit.setText("");
            // Notifications are skipped while RecyclerView is computing layout, since it throws if
            // an adapter is notified mid-layout.
            if (!smallRecycler.isComputingLayout()) smallAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only valid positions scroll, and never while the pager is in a layout pass.
     */
    public final void scrollToItem(int position) {
        if (isValidIndex(position) && !localRecycler.isComputingLayout()) {
            localRecycler.scrollToPosition(position);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 116 is the request code used when the edit button starts DrawingActivity; the edited
        // file path comes back under drawing_path.
        if (requestCode == 116 && resultCode == RESULT_OK &&
                data != null) {
            String filePath = data.getStringExtra("drawing_path");
            if (MediaFiles.isValidString(filePath)) {
                // The target item is found again through the selected flag, not through the
                // current_pos_ extra sent out with the request.
                int position = getSelectedIndex();
                mediaList.get(position).setContent(filePath);

                if (isValidIndex(position) && !localRecycler.isComputingLayout())
                    localAdapter.notifyItemChanged(position);

                if (isValidIndex(position) && !smallRecycler.isComputingLayout())
                    smallAdapter.notifyItemChanged(position);
            } else
                Toast.makeText(activity, getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();

        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Guards the case where the activity pauses while the loading dialog is still up.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }


    @Override
    public void onBackPressed() {
        // No result is set here, so a caller waiting for a result sees RESULT_CANCELED;
        // IdGenerator.afterFinish runs after finish().
        finish();
        IdGenerator.afterFinish(activity);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;

            case R.id.btn_delete: {
                // Deleting the only remaining item closes the screen instead of leaving an empty
                // list.
                if (mediaList.size() == 1) {
                    onBackPressed();
                    break;
                }

                // The next selection is the following item if one exists, else the previous one;
                // with 3 items and index 2 selected, 3 > 3 fails and 3 > 1 holds, so index 1 is
                // chosen, and with at least 2 items this never goes below 0.
                int currentPosition = getSelectedIndex();
                int nextPosition = currentPosition;

                if (mediaList.size() > (currentPosition + 1)) {
                    nextPosition = (currentPosition + 1);

                } else if (mediaList.size() > (currentPosition - 1)) {
                    nextPosition = (currentPosition - 1);
                }

                // Selection moves before removal; the flag travels with the Content object, so
                // after the removal shifts the indexes getSelectedIndex still finds the neighbour,
                // e.g. deleting index 0 leaves the former index 1 selected at index 0.
                scrollToItem(nextPosition);
                selectItem(nextPosition);
                mediaList.remove(currentPosition);
                // Both adapters share mediaList, so both receive the same removal at the old
                // index.
                if (!localRecycler.isComputingLayout()) localAdapter.notifyItemRemoved(currentPosition);
                if (!smallRecycler.isComputingLayout()) smallAdapter.notifyItemRemoved(currentPosition);
                break;
            }

            case R.id.btn_edit:
                // The selected image's path and index go to DrawingActivity, and its result
                // returns to onActivityResult with request code 116.
                int currentPosition = getSelectedIndex();
                if (mediaList.get(currentPosition).getCType() == 1) {
                    Intent intent = new Intent(activity, DrawingActivity.class);
                    intent.putExtra("drawing_path", mediaList.get(currentPosition).getContent());
                    intent.putExtra("current_pos_", currentPosition);
                    startActivityForResult(intent, 116);
                }
                break;

            case R.id.send_btn:
                if (mediaList != null && !mediaList.isEmpty()) {
                    Intent data = new Intent();
                    // The cast relies on mediaList being the ArrayList built in onCreate and on
                    // Content being Parcelable.
                    data.putParcelableArrayListExtra("media_list", (ArrayList<? extends Parcelable>) mediaList);
                    setResult(RESULT_OK, data);
                } else setResult(RESULT_CANCELED);
                // Finishes with the result just set, then calls IdGenerator.afterFinish, the same
                // sequence as going back.
                finish();
                IdGenerator.afterFinish(activity);


        }
    }
}
