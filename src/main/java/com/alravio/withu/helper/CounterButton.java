/*
 * Draws a count badge on top of a CustomTextView: a circle filled with the theme's base_color, a
 * translucent dark overlay and white centred text. The constructor fixes the badge size once, from
 * the widest label. setCount stores the new count, refreshes the label and calls invalidate.
 * onDraw paints the badge only while count is above zero, shifted from the view's top-left corner
 * by offsetX and offsetY.
 */
package com.alravio.withu.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.alravio.withu.R;
import com.alravio.withu.modules.customviews.CustomTextView;

public class CounterButton extends CustomTextView {

    /**
     * Black at alpha 0x33; it is painted over the base-colour circle to darken it slightly.
     */
    public static final int SHADOW_COLOR = Color.parseColor("#33000000");

    public final float textSize;
    public String text;
    public float textHeight;
    public final Rect bounds;
    public final Paint textPaint;
    public final Paint circlePaint;
    public final Paint shadowPaint;
    public int count;
    // Position of the badge relative to the view's top-left corner
    public int offsetX = 0;
    public int offsetY = 0;

    public CounterButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        final float density = getResources().getDisplayMetrics().density;
        this.textSize = 10 * density;
        final float padding = 2 * density;
        // At density 2 the badge box starts 80 px right of and 2 px below the top-left corner.
        // Both offsets are public and are read on every draw, so callers can move the badge.
        this.offsetX = (int) (40 * density);
        this.offsetY = (int) (1 * density);

        final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(this.textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.SANS_SERIF);
        this.textPaint = textPaint;

        final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.base_color, typedValue, true);
        circlePaint.setColor(typedValue.data);
        this.circlePaint = circlePaint;

        final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(SHADOW_COLOR);
        this.shadowPaint = shadowPaint;

        // The badge is sized to fit the widest label, "9+"
        final Rect textRect = new Rect();
        textPaint.getTextBounds("9+", 0, 2, textRect);
        this.textHeight = textRect.height();
        final float textWidth = textPaint.measureText("9+");

        // Half the larger of the label's width and height, plus padding; the square bounds are
        // twice this. If "9+" measures 22 by 15 px with 4 px padding, this gives 15 and a 30 by 30
        // box, centred at (95, 17) once the density-2 offsets are added.
        final float diameter = Math.max(textWidth, this.textHeight) / 2 + padding;
        this.bounds = new Rect(0, 0, (int) (2 * diameter), (int) (2 * diameter));

        final Rect bounds = new Rect();
        // count is still 0 here, so the initial label is "0", which onDraw does not show.
        if (count > 9) {
            text = "9+";
        } else {
            text = String.valueOf(count);
        }
    }

    public int getCount() {
        return this.count;
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (this.count > 0) {
            final float cX = this.bounds.centerX() + offsetX;
            final float cY = this.bounds.centerY() + offsetY;
            final float radius = this.bounds.width() / 2.0F;

            canvas.drawCircle(cX, cY, radius, this.circlePaint);
            canvas.drawCircle(cX, cY, radius, this.shadowPaint);

            // Align.CENTER centres the text horizontally on cX only, so half the text height is
            // added to the baseline to roughly centre it vertically.
            this.textPaint.setTextSize(this.textSize);
            canvas.drawText(this.text, cX, cY + this.textHeight / 2, this.textPaint);

        }

    }

    public void setCount(final int count) {
        // An unchanged value returns without a redraw. Any negative value is stored as 0, which
        // hides the badge.
        if (count == this.count) {
            return;
        }

        this.count = count <= 0 ? 0 : count;

        if (this.count > 9) {
            text = "9+";
        } else {
            text = String.valueOf(this.count);
        }
        invalidate();
    }
}
