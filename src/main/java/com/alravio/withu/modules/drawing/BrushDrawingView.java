/*
 * Draws freehand strokes on a transparent layer. onTouchEvent builds a Path from the down, move
 * and up events, and on up pushes it onto drawnPaths with a copy of drawPaint, then tells
 * viewChangeListener. onDraw paints every finished stroke with its own saved paint, and the stroke
 * in progress with the live drawPaint. The setters change only drawPaint and the sizes and opacity
 * it reapplies, so they must run before a stroke starts to affect that stroke. The layer starts
 * GONE and is shown by setBrushDrawingMode(true).
 */
package com.alravio.withu.modules.drawing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Stack;

/**
 * Transparent layer over the picture on which the finger draws while brush mode is on. Each stroke
 * keeps its own paint, so colour, size and eraser changes only affect later strokes. Undone strokes
 * wait in redoPaths.
 */
public class BrushDrawingView extends View {

    /** A drawn stroke with the paint it was drawn with. */
    public static class LinePath {
        public final Path path;
        public final Paint paint;

        LinePath(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }

    public boolean brushDrawMode;
    public final Paint drawPaint = new Paint();
    public final Stack<LinePath> drawnPaths = new Stack<>();
    public final Stack<LinePath> redoPaths = new Stack<>();
    public float brushSize = 25f;
    public float eraserSize = 50f;
    public int opacity = 255;
    public BrushViewChangeListener viewChangeListener;
    private Path currentPath;

    public BrushDrawingView(Context context) {
        this(context, null);
    }

    public BrushDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An offscreen layer lets eraser strokes drawn with CLEAR wipe earlier strokes in this
        // layer only, not the picture under it.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        drawPaint.setAntiAlias(true);
        drawPaint.setDither(true);
        drawPaint.setColor(Color.BLACK);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        drawPaint.setStrokeWidth(brushSize);
        // Turning the mode off later only stops touch handling; the view stays visible, so earlier
        // strokes still show.
        setVisibility(GONE);
    }

    public boolean getBrushDrawingMode() {
        return brushDrawMode;
    }

    /** Turning the brush on shows the layer and goes back from eraser to the brush paint. */
    public void setBrushDrawingMode(boolean brushDrawMode) {
        this.brushDrawMode = brushDrawMode;
        if (brushDrawMode) {
            setVisibility(VISIBLE);
            drawPaint.setXfermode(null);
            drawPaint.setStrokeWidth(brushSize);
            drawPaint.setAlpha(opacity);
        }
    }

    public void setBrushColor(int color) {
        drawPaint.setColor(color);
        // setColor replaces the alpha with the colour's own, so the chosen opacity is put back;
        // for example, opacity 128 with Color.RED gives a half-transparent red.
        drawPaint.setAlpha(opacity);
    }

    public void setBrushSize(float size) {
        brushSize = size;
        // Going through setBrushDrawingMode(true) applies the new width to drawPaint and leaves
        // eraser mode.
        setBrushDrawingMode(true);
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
        setBrushDrawingMode(true);
    }

    public void brushEraser() {
        // The flag is set directly, so unlike setBrushDrawingMode this does not make the view
        // visible.
        brushDrawMode = true;
        drawPaint.setStrokeWidth(eraserSize);
        drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void clearAll() {
        drawnPaths.clear();
        redoPaths.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (LinePath line : drawnPaths) {
            canvas.drawPath(line.path, line.paint);
        }
        if (currentPath != null) {
            canvas.drawPath(currentPath, drawPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go on to other views while the brush is off.
        if (!brushDrawMode) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke discards the undone strokes, so redo cannot bring one back after
                // something new is drawn.
                redoPaths.clear();
                currentPath = new Path();
                currentPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) currentPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                    // The paint copy freezes this stroke's colour, width, alpha and eraser mode.
                    drawnPaths.push(new LinePath(currentPath, new Paint(drawPaint)));
                    currentPath = null;
                    if (viewChangeListener != null) viewChangeListener.onViewAdd(this);
                }
                break;
            // Any other action, including ACTION_CANCEL and a second finger going down, drops the
            // unfinished stroke without saving it.
            default:
                currentPath = null;
        }
        invalidate();
        // Consuming the down event is what makes the move and up events of the gesture arrive
        // here.
        return true;
    }
}
