/*
 * Draws guide lines over a view, one horizontal and one vertical line per step, evenly spaced or
 * at 0.618 and 0.382 of the size in DRAW_PHI mode. onLayout sizes two thin colour drawables to
 * span the view, and onDraw moves the canvas to each offset, draws both drawables and moves back.
 * Changing the mode or colour schedules a redraw.
 */
package app.media;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import app.camera.settings.GridMode;

/**
 * View that draws a grid to indicate photo composition.
 */
public class GridOverlayView extends View {

    public static final int DEFAULT_GRID_COLOR = Color.argb(160, 255, 255, 255);
    public GridMode gridMode;
    public int gridColor = DEFAULT_GRID_COLOR;
    public final float lineThickness;
    public ColorDrawable horizontalLine = new ColorDrawable(gridColor);
    public ColorDrawable verticalLine = new ColorDrawable(gridColor);

    public GridOverlayView(Context context) {
        super(context, null);

        final Resources resources = context.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        // 0.9 dp converted to pixels, for example 2.7 at density 3, later cut to 2 by the int
        // casts in onLayout.
        lineThickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.9f, metrics);
    }

    private int getLineCount() {
        // Line count per mode position: ordinals 1 and 3 give 2, ordinal 2 gives 3, and any other
        // gives 0, so nothing is drawn.
        switch (gridMode.ordinal()) {
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 2;
        }
        return 0;
    }

    public GridMode getGridMode() {
        return gridMode;
    }

    public int getGridColor() {
        return gridColor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < getLineCount(); i++) {
            final int lineCount = getLineCount();
            float offset;
            float pos;
            if (gridMode == GridMode.DRAW_PHI) {
                offset = 0.618034f;
                if (i == 1) {
                    offset = 0.38196602f;
                }
            } else {
                // Even spacing: with 2 lines the offsets are 1/3 and 2/3; with 3 lines they are
                // 1/4, 1/2 and 3/4.
                offset = 1f / (lineCount + 1) * (i + 1f);
            }
            pos = -offset;
            // Each translate is undone by the matching negative one, so the next line starts from
            // the origin again.
            canvas.translate(0, getHeight() * offset);
            horizontalLine.draw(canvas);
            canvas.translate(0, getHeight() * pos);

            canvas.translate(getWidth() * offset, 0);
            verticalLine.draw(canvas);
            canvas.translate(getWidth() * pos, 0);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        horizontalLine.setBounds(0, 0, right - left, (int) lineThickness );
        verticalLine.setBounds(0, 0, (int) lineThickness, bottom - top);
    }

    public void setGridMode(GridMode mode) {
        gridMode = mode;
        postInvalidate();
    }

    public void setGridColor(int color) {
        gridColor = color;
        horizontalLine.setColor(gridColor);
        verticalLine.setColor(gridColor);
        postInvalidate();
    }
}
