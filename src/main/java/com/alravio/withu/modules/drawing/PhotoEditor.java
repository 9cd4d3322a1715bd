/*
 * Ties editing actions to a PhotoEditorView. The constructor registers itself as the brush layer's
 * listener and as the view's editor, so PhotoEditor.of can find it from an Activity. Brush calls
 * are forwarded to the BrushDrawingView, while eraserMode records whether the eraser is on. Texts
 * and emojis come from getLayout, get a MultiTouchListener with a TextGestureCallback, and are
 * tracked in addedViews; removed ones move to redoViews. saveAsFile hides the frames, renders the
 * surface on the calling thread, then writes the PNG on a background thread and reports back
 * through mainHandler.
 */
package com.alravio.withu.modules.drawing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alravio.withu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits a picture shown in a PhotoEditorView: brush strokes and eraser on its brush layer, texts
 * and emojis added over it (each removable and undoable), and saving the whole as a PNG file.
 */
public class PhotoEditor implements BrushViewChangeListener {

    public interface OnSaveListener {
        void onSaveFailed(Exception e);
    }

    public static class Builder {
        public final Context context;
        public final PhotoEditorView parentView;
        public final ImageView imageView;
        public final BrushDrawingView brushDrawingView;
        /**
         * Starts as true; it is carried into the editor's pinchTextScalable.
         */
        public boolean pinchTextScalable = true;

        public Builder(Context context, PhotoEditorView photoEditorView) {
            this.context = context;
            this.parentView = photoEditorView;
            this.imageView = photoEditorView.getSource();
            this.brushDrawingView = photoEditorView.getBrushDrawingView();
        }
    }

    public final Context context;
    public final PhotoEditorView parentView;
    public final ImageView imageView;
    public final BrushDrawingView brushDrawingView;
    /** Where added views are relaid out (the editing surface itself). */
    public final ViewManager windowManager;
    public final boolean pinchTextScalable;
    /**
     * In the order added, newest last; the brush layer is added again each time a stroke ends,
     * through onViewAdd.
     */
    public final List<View> addedViews = new ArrayList<>();
    public final List<View> redoViews = new ArrayList<>();
    public PhotoEditorListener editorListener;
    public boolean eraserMode;
    private final Typeface textTypeface;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** textTypeface: font of added texts and emojis (null: the default font). */
    public PhotoEditor(Builder builder, Typeface textTypeface) {
        this.context = builder.context;
        this.parentView = builder.parentView;
        this.imageView = builder.imageView;
        this.brushDrawingView = builder.brushDrawingView;
        this.pinchTextScalable = builder.pinchTextScalable;
        // The surface serves as the ViewManager because RelativeLayout implements that interface.
        this.windowManager = builder.parentView;
        this.textTypeface = textTypeface;
        // Each finished stroke now reaches onViewAdd.
        brushDrawingView.viewChangeListener = this;
        // PhotoEditor.of can now find this editor from the activity's view tree.
        parentView.editor = this;
    }

    /** The editor of the PhotoEditorView in the given activity's screen, or null. */
    public static PhotoEditor of(Object host) {
        if (!(host instanceof Activity)) return null;
        // Depth-first search from the decor view; the first PhotoEditorView in child order wins.
        PhotoEditorView view = find(((Activity) host).getWindow().getDecorView());
        return view == null ? null : view.editor;
    }

    private static PhotoEditorView find(View view) {
        if (view instanceof PhotoEditorView) return (PhotoEditorView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                PhotoEditorView found = find(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    public void setBrushDrawingMode(boolean brushDrawingMode) {
        eraserMode = false;
        brushDrawingView.setBrushDrawingMode(brushDrawingMode);
    }

    public void setBrushColor(int color) {
        eraserMode = false;
        brushDrawingView.setBrushColor(color);
    }

    public void setBrushSize(float size) {
        eraserMode = false;
        brushDrawingView.setBrushSize(size);
    }

    public void setOpacity(int opacityPercent) {
        eraserMode = false;
        // Maps a percentage to 0–255 alpha; for example, 50 gives 127.5, truncated to 127.
        brushDrawingView.setOpacity((int) (opacityPercent / 100f * 255));
    }

    public void brushEraser() {
        eraserMode = true;
        brushDrawingView.brushEraser();
    }

    /**
     * A text (or emoji) view: the text in a frame with a remove button; tapping the button removes
     * it from the picture.
     */
    public View getLayout(final ViewType viewType) {
        final View rootView = LayoutInflater.from(context).inflate(R.layout.view_photo_editor_text, parentView, false);
        TextView textView = rootView.findViewById(R.id.tvPhotoEditorText);
        if (textTypeface != null) textView.setTypeface(textTypeface);
        // setTextSize without a unit is in sp.
        if (viewType == ViewType.EMOJI) textView.setTextSize(56);
        rootView.findViewById(R.id.imgPhotoEditorClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false if the view is already gone, so a second tap on the button
                // does not add it to redoViews twice.
                if (addedViews.remove(rootView)) {
                    parentView.removeView(rootView);
                    redoViews.add(rootView);
                }
            }
        });
        return rootView;
    }

    public void addViewToParent(View rootView, ViewType viewType) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // New views start centred; MultiTouchListener then moves them by translation.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rootView.setTag(viewType);
        parentView.addView(rootView, params);
        addedViews.add(rootView);
    }

    /** Adds an emoji over the picture; it can be moved, scaled and removed like a text. */
    public void addEmoji(String emoji) {
        // Turning the brush off lets touches pass the brush layer and reach the emoji.
        brushDrawingView.setBrushDrawingMode(false);
        View rootView = getLayout(ViewType.EMOJI);
        TextView textView = rootView.findViewById(R.id.tvPhotoEditorText);
        textView.setText(emoji);
        // A null delete view means the emoji cannot be dropped to delete it; pinch scaling is
        // always on here, whatever pinchTextScalable says.
        MultiTouchListener touchListener = new MultiTouchListener(null, parentView, imageView, true, editorListener);
        touchListener.gestureCallback = new TextGestureCallback(this,
                (android.widget.FrameLayout) rootView.findViewById(R.id.frmBorder),
                (ImageView) rootView.findViewById(R.id.imgPhotoEditorClose), textView, rootView);
        rootView.setOnTouchListener(touchListener);
        addViewToParent(rootView, ViewType.EMOJI);
    }

    /** True when nothing has been added or drawn. */
    public boolean isCacheEmpty() {
        return addedViews.isEmpty() && redoViews.isEmpty();
    }

    @Override
    public void onViewAdd(BrushDrawingView view) {
        // A new stroke drops the newest entry of redoViews.
        if (!redoViews.isEmpty()) redoViews.remove(redoViews.size() - 1);
        addedViews.add(view);
    }

    @Override
    public void onViewRemoved(BrushDrawingView view) {
        // The brush layer can appear many times in addedViews, once per stroke, so lastIndexOf
        // removes the most recent entry.
        int index = addedViews.lastIndexOf(view);
        if (index >= 0) {
            View removed = addedViews.remove(index);
            redoViews.add(removed);
        }
    }

    /** Draws the picture with everything on it into a bitmap of the editing surface's size. */
    public Bitmap drawBitmap() {
        // Math.max(1, …) keeps the size at least 1×1, since createBitmap throws for a zero width
        // or height, such as before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, parentView.getWidth()), Math.max(1, parentView.getHeight()),
                Bitmap.Config.ARGB_8888);
        // Children draw in order: the picture, the brush layer, then the added views.
        parentView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the edited picture as a PNG at imagePath (frames and remove buttons hidden first), then
     * runs onSaved on the main thread; failures go to the listener.
     */
    public void saveAsFile(final String imagePath, final Runnable onSaved, final OnSaveListener listener) {
        for (View view : addedViews) {
            View border = view.findViewById(R.id.frmBorder);
            View close = view.findViewById(R.id.imgPhotoEditorClose);
            if (border != null) {
                border.setBackground(null);
                // Tag false matches TextGestureCallback's unframed state, so the next tap shows
                // the frame again.
                border.setTag(false);
            }
            if (close != null) close.setVisibility(View.GONE);
        }
        // The views are drawn on the calling thread; only compressing and writing move to the
        // background thread.
        final Bitmap bitmap = drawBitmap();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The false flag overwrites any existing file instead of appending.
                try (FileOutputStream out = new FileOutputStream(new File(imagePath), false)) {
                    // PNG is lossless, so the quality argument of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    // Both outcomes are posted to the main looper, so the callbacks may touch
                    // views.
                    mainHandler.post(onSaved);
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSaveFailed(e);
                        }
                    });
                }
            }
        }, "photo-editor-save").start();
    }
}
