package palette;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * One round swatch of the colour palette. It shows its colour and, while selected, a ring in a
 * contrasting colour around it.
 */
public class ColorPaletteItem extends View {

    public final String color;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPaletteItem(Context context, String color) {
        super(context);
        this.color = color;
        int value = Color.parseColor(color);
        fillPaint.setColor(value);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        // Light swatches get a dark ring, dark ones a white ring.
        double luminance = 0.299 * Color.red(value) + 0.587 * Color.green(value) + 0.114 * Color.blue(value);
        ringPaint.setColor(luminance > 160 ? Color.DKGRAY : Color.WHITE);
    }

    /** The swatch colour as the "#RRGGBB" string it was made with. */
    public String getBackgroundColor() {
        return color;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        canvas.drawCircle(cx, cy, radius, fillPaint);
        if (isSelected()) {
            canvas.drawCircle(cx, cy, radius + ringPaint.getStrokeWidth() / 2f, ringPaint);
        }
    }
}
