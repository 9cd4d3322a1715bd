/*
 * Fits the bitmap into the view with a centred scale-to-fit matrix, keeps imageRect as the
 * bitmap's on-screen rectangle and frame as the crop rectangle, and shades the picture outside the
 * frame. Touches either move the frame, clamped to imageRect, or resize it by one corner,
 * honouring the minimum size and fixed ratio from CropImageOptions. resetFrame runs when the
 * bitmap, the options or the view size change, and getCropRect maps the frame back into bitmap
 * pixels for getCroppedImage and the activity's result.
 */
package com.alravio.withu.modules.cropper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted in the view with a crop frame over it. Dragging inside the frame moves it,
 * dragging near a corner resizes it (keeping the aspect ratio when it is fixed);
 * getCroppedImage() cuts the framed part out of the full-size bitmap.
 */
public class CropImageView extends View {

    /** Where a crop came from and where it went (or why it failed). */
    public static class CropResult {
        public final Uri originalUri;
        public final Uri uri;
        public final Exception error;
        public final Rect cropRect;

        public CropResult(Uri originalUri, Uri uri, Exception error, Rect cropRect) {
            this.originalUri = originalUri;
            this.uri = uri;
            this.error = error;
            this.cropRect = cropRect;
        }

        /**
         * Success means only that no error is set, whatever uri holds.
         */
        public boolean isSuccessful() {
            return error == null;
        }
    }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Translucent black laid over the picture outside the frame.
     */
    private final Paint shadePaint = new Paint();
    private final Matrix matrix = new Matrix();
    private final RectF imageRect = new RectF();
    /** The crop frame, in view coordinates. */
    private final RectF frame = new RectF();
    /**
     * Reach of 24 dp within which a touch grabs a corner.
     */
    private final float touchSlop;
    private Bitmap bitmap;
    private CropImageOptions options = new CropImageOptions();
    /**
     * Index of the corner being dragged (see cornerAt), or -1 while the whole frame moves or no
     * drag is active.
     */
    private int dragCorner = -1;
    /**
     * Last touch position, so each move applies only the change since the previous event.
     */
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(Color.argb(119, 0, 0, 0));
    }

    public void setOptions(CropImageOptions options) {
        this.options = options;
        resetFrame();
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetFrame();
    }

    /** The crop frame in the bitmap's pixels. */
    public Rect getCropRect() {
        if (bitmap == null || imageRect.isEmpty()) return null;
        // One scale serves both axes because the matrix keeps the picture's aspect ratio; e.g. a
        // 1000 px wide bitmap shown 500 px wide gives scale 2, so a frame edge 50 px right of
        // imageRect.left maps to column 100.
        float scale = bitmap.getWidth() / imageRect.width();
        Rect rect = new Rect(
                Math.round((frame.left - imageRect.left) * scale), Math.round((frame.top - imageRect.top) * scale),
                Math.round((frame.right - imageRect.left) * scale), Math.round((frame.bottom - imageRect.top) * scale));
        // Rounding can push an edge one pixel past the bitmap; intersect clips it.
        rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return rect;
    }

    public Bitmap getCroppedImage() {
        Rect rect = getCropRect();
        // createBitmap rejects a zero width or height, so an empty rectangle yields null instead.
        if (rect == null || rect.isEmpty()) return null;
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change resets the frame, discarding the user's adjustment.
        resetFrame();
    }

    private void resetFrame() {
        // Until both a bitmap and a measured size exist there is nothing to fit; the later setter
        // or onSizeChanged runs this again.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(imageRect);
        // With a free ratio the frame starts covering the whole picture.
        frame.set(imageRect);
        if (options.fixAspectRatio) {
            float ratio = options.aspectRatioX / (float) options.aspectRatioY;
            // Largest frame with the ratio that fits: e.g. a 400x300 picture with ratio 16:9 gives
            // width min(400, 533) = 400 and height 225, centred.
            float width = Math.min(imageRect.width(), imageRect.height() * ratio);
            float height = width / ratio;
            frame.set(imageRect.centerX() - width / 2, imageRect.centerY() - height / 2,
                    imageRect.centerX() + width / 2, imageRect.centerY() + height / 2);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, matrix, null);
        // Four bands shade above, below, left and right of the frame inside the picture, leaving
        // the frame itself clear.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, shadePaint);
        canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Corners are checked first, so a touch near a corner inside the frame resizes
                // rather than moves.
                dragCorner = cornerAt(x, y);
                // A down outside the frame and away from the corners is not claimed, so the
                // gesture goes elsewhere.
                if (dragCorner < 0 && !frame.contains(x, y)) return false;
                lastX = x;
                lastY = y;
                // Keeps a parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner >= 0) {
                    resizeCorner(dragCorner, x, y);
                } else {
                    // Clamping keeps the frame inside imageRect: dx lies between the room to the
                    // left (zero or negative) and the room to the right.
                    float dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, x - lastX));
                    float dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, y - lastY));
                    frame.offset(dx, dy);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                // Up, cancel and any other action end the drag.
                dragCorner = -1;
                return true;
        }
    }

    /** 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, -1 none. */
    private int cornerAt(float x, float y) {
        float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top}, {frame.right, frame.bottom},
                {frame.left, frame.bottom}};
        for (int i = 0; i < corners.length; i++) {
            // Corners are tried in order, so when the frame is smaller than the reach the first
            // match wins.
            if (Math.abs(x - corners[i][0]) < touchSlop && Math.abs(y - corners[i][1]) < touchSlop) return i;
        }
        return -1;
    }

    private void resizeCorner(int corner, float x, float y) {
        // Minimum size converted from bitmap pixels to view pixels; e.g. 40 px on a bitmap shown
        // at half size needs 20 view px.
        float minWidth = options.minCropResultWidth * imageRect.width() / bitmap.getWidth();
        float minHeight = options.minCropResultHeight * imageRect.height() / bitmap.getHeight();
        // The finger is clamped to the picture so the dragged edges cannot leave it.
        x = Math.max(imageRect.left, Math.min(imageRect.right, x));
        y = Math.max(imageRect.top, Math.min(imageRect.bottom, y));
        boolean left = corner == 0 || corner == 3;
        boolean top = corner == 0 || corner == 1;
        // The moving side cannot come closer than minWidth to the opposite side.
        if (left) frame.left = Math.min(x, frame.right - minWidth);
        else frame.right = Math.max(x, frame.left + minWidth);
        if (options.fixAspectRatio) {
            // With a fixed ratio the height follows the new width and the finger's y is ignored;
            // the opposite edge stays put.
            float height = frame.width() * options.aspectRatioY / options.aspectRatioX;
            if (top) frame.top = Math.max(imageRect.top, frame.bottom - height);
            else frame.bottom = Math.min(imageRect.bottom, frame.top + height);
            // Keep the ratio when the height hit the picture's edge.
            float width = frame.height() * options.aspectRatioX / options.aspectRatioY;
            if (left) frame.left = frame.right - width;
            else frame.right = frame.left + width;
        } else if (top) {
            // With a free ratio the height comes from the finger's y, kept at least minHeight.
            frame.top = Math.min(y, frame.bottom - minHeight);
        } else {
            frame.bottom = Math.max(y, frame.top + minHeight);
        }
    }
}
