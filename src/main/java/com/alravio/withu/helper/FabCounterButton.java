/*
 * Adds a count badge to the top-left of a Material FloatingActionButton: a theme-coloured circle
 * with a translucent dark overlay and white centred text. The constructor measures the widest
 * label, "99+", once to fix the badge bounds, which are smaller and inset when the FAB has the
 * mini size. setCount clamps and stores the count. updateText picks the label, capped at "9+" for
 * mini and "99+" otherwise, and invalidate leads to onDraw, which paints the badge only while
 * count is positive.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.alravio.withu.R;

public class FabCounterButton extends FloatingActionButton {

    public static final int SHADOW_COLOR = Color.parseColor("#33000000");

    public final float textSize;
    public String text;
    public float textHeight;
    public final Rect bounds;
    public final Paint textPaint;
    public final Paint circlePaint;
    public final Paint shadowPaint;
    public int count;

    public FabCounterButton(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);

        // Compat padding reserves space around the button inside the view's bounds.
        setUseCompatPadding(true);

        {
            final float density = getResources().getDisplayMetrics().density;
            this.textSize = 11 * density;
            final float padding = 2 * density;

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

            // The badge is sized to fit the widest label, "99+"
            final Rect textRect = new Rect();
            textPaint.getTextBounds("99+", 0, 3, textRect);
            this.textHeight = textRect.height();
            final float textWidth = textPaint.measureText("99+");
            // If "99+" measures 30 by 16 px with 4 px padding (density 2), this is 19 and av is
            // 38.
            final float diameter = Math.max(textWidth, this.textHeight) / 2 + padding;
            final int av = (int) (2 * diameter);

            // Rect takes left, top, right, bottom, so the mini case keeps right and bottom at av
            // and moves the top-left in by diameter/2. With diameter 19 the box spans 9 to 38,
            // giving radius 14.5 centred at 23, against radius 19 centred at 19 for other sizes.
            if (super.getSize() == SIZE_MINI) {
                this.bounds = new Rect((int) (diameter / 2), (int) (diameter / 2), av, av);
            } else {
                this.bounds = new Rect(0, 0, av, av);
            }
            new Rect();
        }



        // count is 0 at this point, so text starts as "0".
        this.updateText();

    }

    public final void updateText() {
        // The size is read again on every call, while bounds were fixed from the size at
        // construction.
        if (super.getSize() == SIZE_MINI) {
            if (this.count > 9) {
                text = "9+";
            } else {
                this.text = String.valueOf(count);
            }
        } else {
            if (this.count > 99) {
                text = "99+";
            } else {
                this.text = String.valueOf(this.count);
            }
        }
    }

    public int getCount() {
        return this.count;
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (this.count > 0) {
            final float cX = this.bounds.centerX();
            final float cY = this.bounds.centerY();
            final float radius = this.bounds.width() / 2.0F;

            canvas.drawCircle(cX, cY, radius, this.circlePaint);
            // The shadow paint is black at alpha 0x33, drawn over the same circle to darken the
            // fill.
            canvas.drawCircle(cX, cY, radius, this.shadowPaint);


            this.textPaint.setTextSize(this.textSize);
            // Align.CENTER handles horizontal centring; half the text height of "99+" is added to
            // the baseline to centre the label vertically.
            canvas.drawText(this.text, cX, cY + this.textHeight / 2, this.textPaint);
        }
    }

    public void setCount(final int count) {
        if (count == this.count) {
            return;
        }

        // Negative input is stored as 0, which hides the badge in onDraw.
        this.count = count <= 0 ? 0 : count;
        this.updateText();
        this.invalidate();
    }
}
