/*
 * Editing screen for an image whose path arrives in the drawing_path extra. A PhotoEditor layers
 * brush strokes, eraser strokes, emoji and text views over the source image, and every toolbar
 * button goes through one onClick switch. Cropping is offered only while the editor cache is
 * empty. The crop screen returns under request code 203, and its file path replaces drawingPath
 * and reloads the image. Whenever cached edits exist, back and crop open showSaveDialog. Saving
 * first passes through a storage permission request whose outcome goes to DrawingSaveConsumer.
 */
package com.alravio.withu.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.alravio.withu.R;
import com.alravio.withu.application.WITHU;
import com.alravio.withu.modules.cropper.CropImage;
import com.alravio.withu.modules.cropper.CropImageActivity;
import com.alravio.withu.modules.cropper.CropImageOptions;
import com.alravio.withu.modules.cropper.CropImageView;
import com.alravio.withu.modules.customviews.CustomTextView;
import com.alravio.withu.modules.drawing.BrushDrawingView;
import com.alravio.withu.modules.drawing.BrushViewChangeListener;
import com.alravio.withu.modules.drawing.MultiTouchListener;
import com.alravio.withu.modules.drawing.PhotoEditor;
import com.alravio.withu.modules.drawing.PhotoEditorListener;
import com.alravio.withu.modules.drawing.PhotoEditorView;
import com.alravio.withu.modules.drawing.TextGestureCallback;
import com.alravio.withu.modules.drawing.TextStyleBuilder;
import com.alravio.withu.modules.drawing.ViewType;

import java.io.File;
import java.util.List;

import app.addtext.AddTextDialog;
import app.addtext.BrushSettingsFragment;
import app.addtext.EmojiPickerFragment;
import app.dialog.LoadingDialog;
import app.emoticon.MediaFiles;
import app.ui.FontUtils;
import app.permissions.PermissionRequest;
import helpers.IdGenerator;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import androidx.core.content.ContextCompat;
import app.adapters.AppUtils;

public class DrawingActivity extends AppCompatActivity implements View.OnClickListener,
        PhotoEditorListener, EmojiPickerFragment.EmojiListener, BrushSettingsFragment.PropertiesListener {

  public static final int DEFAULT_FLAG = 0;
  public AppCompatActivity activityContext;
  public PhotoEditorView photoEditorView;
  public LinearLayoutCompat toolbarContainer;
  public FloatingActionButton fab;
  public CustomTextView undoView, backView, cropView, brushView, eraserView, emojiView, textView;
  public PhotoEditor photoEditor;
  public EmojiPickerFragment emojiFragment;
  public LoadingDialog loadingDialog;
  public String drawingPath;
  public BrushSettingsFragment brushFragment;

  /**
   * Captures this instance as the context handed to the fragments, the loading dialog and the
   * image loader in onCreate.
   */
  public DrawingActivity() {
        activityContext = DrawingActivity.this;
  }

  /**
   * Called after undo steps. The button shows only while an editor exists and reports cached
   * edits; otherwise it is hidden.
   */
  public final void updateUndoVisibility() {
    if(photoEditor != null && !photoEditor.isCacheEmpty()){
      undoView.setVisibility(View.VISIBLE);
    } else {
      undoView.setVisibility(View.GONE);
    }
  }

  /**
   * Requests write access to external storage and passes the outcome, together with
   * finishAfterSave, to DrawingSaveConsumer. The FAB passes true and the save dialog passes false.
   */
  public final void requestStoragePermission(boolean finishAfterSave) {
    new PermissionRequest(DrawingActivity.this)
            .request("android.permission.WRITE_EXTERNAL_STORAGE")
            .subscribe(new DrawingSaveConsumer(this, finishAfterSave));
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      // 203 is the request code used when the crop button launches CropImageActivity.
      case 203:
        Activity activity = DrawingActivity.this;
        // The crop result is read from the CROP_IMAGE_EXTRA_RESULT extra; it is null when no data
        // intent came back.
        CropImageView.CropResult result = data != null ? (CropImage.ActivityResult) data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT") : null;
        if (resultCode == Activity.RESULT_OK) {
          String result_path = null;
          Uri croppedImage = result.uri;
          // No output URI means there is nothing to load, so the current drawing is kept.
          if (croppedImage == null) return;
          if (croppedImage.getScheme() != null) {
            if (croppedImage.getScheme().equalsIgnoreCase("file")) {
              result_path = croppedImage.toString().replace("file://", "");
            } else {
              // Any other scheme is resolved through the media store's DATA column. The content
              // resolver is tried first, and managedQuery is the fallback when the resolver
              // returns null or throws.
              String[] projection = {MediaStore.Images.Media.DATA};
              Cursor cursor = null;
              try {
                cursor = activity.getContentResolver().query(croppedImage, projection, null, null, null);
                if (null == cursor) {
                  cursor = activity.managedQuery(croppedImage, projection, null, null, null);
                }
              } catch (Exception e) {
                cursor = activity.managedQuery(croppedImage, projection, null, null, null);
              }
              if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(projection[0]);
                // getColumnIndex returns -1 when the cursor lacks the DATA column, and in that
                // case result_path stays null.
                if (column_index != -1) {
                  cursor.moveToFirst();
                  result_path = cursor.getString(column_index);
                }
              }
              if (cursor != null) {
                // A managedQuery cursor is released from the activity first; else its restart
                // requeries the closed cursor.
                activity.stopManagingCursor(cursor);
                cursor.close();
              }
            }
          }
          // Only a path accepted by MediaFiles.isValidString replaces drawingPath and triggers the
          // reload.
          if(MediaFiles.isValidString(result_path)){
            drawingPath = result_path;
            saveDrawing();
          }
        }
        break;
    }
  }

  /**
   * Cached edits intercept back with the save dialog; with no edits, the activity closes normally.
   */
  @Override public void onBackPressed() {
    if(photoEditor != null && !photoEditor.isCacheEmpty()) {
      showSaveDialog();
    } else {
      super.onBackPressed();
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      // Cropping works on the file at drawingPath, so it is allowed only before any edits are
      // cached. With edits, the save dialog appears instead. If the path is invalid or the file is
      // missing, nothing happens.
      case R.id.tv_crop:
        if(photoEditor != null){
          if(photoEditor.isCacheEmpty()) {
            if (MediaFiles.isValidString(drawingPath)) {
              File imgFile = new File(drawingPath);
              if (imgFile != null && imgFile.exists()) {
                Uri imgUri = Uri.fromFile(imgFile);
                if (imgUri != null) {
                  CropImageOptions cropImageOptions = new CropImageOptions();
                  ComponentActivity activityBinder = this;
                  cropImageOptions.validate();
                  cropImageOptions.validate();
                  Intent intent = new Intent();
                  intent.setClass(activityBinder, CropImageActivity.class);
                  Bundle bundle = new Bundle();
                  bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", imgUri);
                  bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", cropImageOptions);
                  intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
                  // The result returns to onActivityResult under the same code, 203.
                  activityBinder.startActivityForResult(intent, 203);
                }
              }
            }
          } else {
            showSaveDialog();
          }
        }
        break;
      // Undo takes the newest entry in addedViews and moves it into redoViews.
      case R.id.tv_undo:
        if (photoEditor != null) {
          if (photoEditor.addedViews.size() > 0) {
            View lastView = (View) AppUtils.getFromEnd(photoEditor.addedViews, 1);
            // When the newest entry is the brush layer, only its latest stroke is undone. The
            // stroke moves from drawnPaths to redoPaths, and invalidate redraws the canvas without
            // it.
            if (lastView instanceof BrushDrawingView) {
              // Undo the last brush stroke instead of removing the drawing view
              BrushDrawingView brushDrawingView = photoEditor.brushDrawingView;
              if (brushDrawingView != null) {
                if (!brushDrawingView.drawnPaths.empty()) {
                  brushDrawingView.redoPaths.push(brushDrawingView.drawnPaths.pop());
                  brushDrawingView.invalidate();
                }
                // The change listener is cast to PhotoEditor. Its newest added view is removed
                // from the list and queued for redo. A brush layer is not detached from the
                // parent, because it still draws the remaining strokes.
                BrushViewChangeListener changeListener = brushDrawingView.viewChangeListener;
                if (changeListener != null) {
                  PhotoEditor editor = (PhotoEditor) changeListener;
                  if (editor.addedViews.size() > 0) {
                    List<View> addedViews = editor.addedViews;
                    View removedView = addedViews.remove(addedViews.size() - 1);
                    if (!(removedView instanceof BrushDrawingView)) {
                      editor.parentView.removeView(removedView);
                    }
                    editor.redoViews.add(removedView);
                  }
                  // The editor listener is cast back to this activity so the undo button can be
                  // refreshed.
                  PhotoEditorListener editorListener = editor.editorListener;
                  if (editorListener != null) {
                    ((DrawingActivity) editorListener).updateUndoVisibility();
                  }
                }
              }
              // This break exits the whole switch, skipping the generic removal below.
              break;
            }
            // Any other view is removed from the list, detached from the parent and queued in
            // redoViews.
            List<View> addedViews = photoEditor.addedViews;
            addedViews.remove(addedViews.size() - 1);
            photoEditor.parentView.removeView(lastView);
            photoEditor.redoViews.add(lastView);
            if (photoEditor.editorListener != null) {
              // The undo button is refreshed only for views tagged with a ViewType.
              Object tag = lastView.getTag();
              if (tag instanceof ViewType) {
                ((DrawingActivity) photoEditor.editorListener).updateUndoVisibility();
              }
            }
          }
        }
        break;
      case R.id.btn_fab:
        // The FAB requests the save with finishAfterSave set to true.
        requestStoragePermission(true);
        break;
      case R.id.tv_back:
        onBackPressed();
        break;
      case R.id.tv_emojicon:
        if(photoEditor != null){
          emojiFragment.show(getSupportFragmentManager(), emojiFragment.getTag());
          // The emoji button is disabled for 800 ms after the picker opens, so taps in that window
          // are ignored. Opening the picker also clears the eraser highlight.
          emojiView.setEnabled(false);
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              emojiView.setEnabled(true);
            }
          }, 800);
          eraserView.setBackground(null);
        }
        break;
      case R.id.tv_text:
        if(photoEditor != null){
          DrawingActivity activity = DrawingActivity.this;
          // Opens the text dialog with empty text and white as the starting color. The listener
          // assigned next receives the chosen font, text and color.
          AddTextDialog addTextDialog = AddTextDialog.newInstanceAndShow(activity, "",
                  ContextCompat.getColor(activity, R.color.white));
          addTextDialog.listener = new AddTextDialog.OnTextDoneListener() {
            @Override public void onTextDone(Typeface font, String text, int colorCode) {
              PhotoEditor editor = photoEditor;
              if (editor != null) {
                TextStyleBuilder styleBuilder = new TextStyleBuilder();
                // The color is always applied, but a font only when one was picked.
                styleBuilder.values.put(TextStyleBuilder.TextStyle.COLOR, colorCode);
                if (font != null) {
                  styleBuilder.values.put(TextStyleBuilder.TextStyle.FONT_FAMILY, font);
                }
                // Brush mode is switched off before the text view is added to the editor.
                editor.brushDrawingView.setBrushDrawingMode(false);
                ViewType viewType = ViewType.TEXT;
                View textRootView = editor.getLayout(viewType);
                TextView textInputView = textRootView.findViewById(R.id.tvPhotoEditorText);
                ImageView closeView = textRootView.findViewById(R.id.imgPhotoEditorClose);
                FrameLayout borderView = textRootView.findViewById(R.id.frmBorder);
                textInputView.setText(text);
                styleBuilder.applyStyle(textInputView);
                // The text root gets its own MultiTouchListener, built with the editor's
                // pinchTextScalable flag. A TextGestureCallback is bound to its border, close icon
                // and label before addViewToParent registers it with the editor.
                MultiTouchListener touchListener = new MultiTouchListener(null,
                        editor.parentView, editor.imageView, editor.pinchTextScalable, editor.editorListener);
                touchListener.gestureCallback = new TextGestureCallback(editor, borderView, closeView, textInputView, textRootView);
                textRootView.setOnTouchListener(touchListener);
                editor.addViewToParent(textRootView, viewType);
              }
            }
          };
        }
        break;
      case R.id.tv_brush:
        if(photoEditor != null){
          BrushDrawingView brushDrawingView = photoEditor.brushDrawingView;
          // Toggles brush mode. When it is on, it is switched off and the highlight removed.
          // Otherwise it is enabled, the brush settings sheet is shown and the eraser highlight is
          // cleared.
          if (brushDrawingView != null && brushDrawingView.getBrushDrawingMode()) {
            photoEditor.setBrushDrawingMode(false);
            brushView.setBackground(null);
          } else {
            photoEditor.setBrushDrawingMode(true);
            brushFragment.show(getSupportFragmentManager(), brushFragment.getTag());
            brushView.setBackgroundResource(R.drawable.round_circle_active_30_rad);
            eraserView.setBackground(null);
          }
        }
        break;
      case R.id.tv_eraser:
        if(photoEditor != null) {
          // In eraser mode, a tap returns to normal brush mode. Otherwise eraser mode is set and
          // the brush paint is reconfigured.
          if (photoEditor.eraserMode) {
            photoEditor.setBrushDrawingMode(true);
            eraserView.setBackground(null);
          } else {
            BrushDrawingView brushDrawingView = photoEditor.brushDrawingView;
            if (brushDrawingView != null) {
              photoEditor.eraserMode = true;
            }
            brushDrawingView.brushDrawMode = true;
            // The eraser reuses the brush paint: the stroke width becomes eraserSize, and the
            // PorterDuff CLEAR mode makes strokes wipe pixels to transparent.
            brushDrawingView.drawPaint.setStrokeWidth(brushDrawingView.eraserSize);
            brushDrawingView.drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            eraserView.setBackgroundResource(R.drawable.round_circle_active_30_rad);
          }
        }
        break;
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_drawing);
    photoEditorView = findViewById(R.id.mPhotoEditorView);
    toolbarContainer = (LinearLayoutCompat) findViewById(R.id.toolbar_container);
    fab = findViewById(R.id.btn_fab);
    undoView = findViewById(R.id.tv_undo);
    backView = findViewById(R.id.tv_back);
    cropView = findViewById(R.id.tv_crop);
    brushView = findViewById(R.id.tv_brush);
    eraserView = findViewById(R.id.tv_eraser);
    emojiView = findViewById(R.id.tv_emojicon);
    textView = findViewById(R.id.tv_text);
    cropView = findViewById(R.id.tv_crop);
    // Font Awesome is applied across the toolbar container so the icon glyphs in its text views
    // render.
    Typeface typeface = FontUtils.loadTypeface(WITHU.getInstance(), "fonts/fontawesome-webfont.ttf");
    FontUtils.applyTypeface(toolbarContainer, typeface);
    // Both fragments report back to this activity through the listener interfaces it implements.
    brushFragment = new BrushSettingsFragment();
    brushFragment.context = activityContext;
    emojiFragment = new EmojiPickerFragment();
    emojiFragment.emojiListener = this;
    brushFragment.propertiesListener = this;
    loadingDialog = new LoadingDialog(activityContext);
    // The user cannot dismiss the loading dialog; onPause dismisses it if it is showing.
    loadingDialog.setCancelable(false);
    PhotoEditor.Builder drawingBuilder = new PhotoEditor.Builder(DrawingActivity.this, photoEditorView);
    drawingBuilder.pinchTextScalable = true;
    // The editor is built over photoEditorView with pinch-scalable text and sends its events to
    // this activity.
    photoEditor = new PhotoEditor(drawingBuilder, null);
    photoEditor.editorListener = this;
    fab.setOnClickListener(this);
    undoView.setOnClickListener(this);
    backView.setOnClickListener(this);
    brushView.setOnClickListener(this);
    eraserView.setOnClickListener(this);
    textView.setOnClickListener(this);
    cropView.setOnClickListener(this);
    emojiView.setOnClickListener(this);
    if(getIntent() != null){
      drawingPath = getIntent().getStringExtra("drawing_path");
      if(photoEditor != null){
        // Loads the image at drawingPath into the editor's source view through IdGenerator,
        // bypassing the memory cache.
        IdGenerator.with(activityContext)
                .load(drawingPath)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(photoEditorView.getSource());
      }
    }

  }

  @Override public void onPause() {
    super.onPause();
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
  }

  /**
   * Reload used after a crop. With no cached edits, the new drawingPath is loaded using the DATA
   * disk cache strategy; with edits, the save dialog is shown instead.
   */
  public final void saveDrawing() {
    if(photoEditor != null){
      if(photoEditor.isCacheEmpty()){
        IdGenerator.with(activityContext)
                .load(drawingPath)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(photoEditorView.getSource());
      } else {
        showSaveDialog();
      }
    }
  }

  /**
   * Offers three choices. Save requests storage permission with finishAfterSave false, Cancel only
   * dismisses the dialog, and Discard finishes the activity without saving.
   */
  public final void showSaveDialog(){
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage("Do you want to save this drawing ?");
    builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        requestStoragePermission(false);
      }
    });

    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    builder.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        finish();
      }
    });

    AlertDialog dialog = builder.create();
    dialog.show();
  }
}
