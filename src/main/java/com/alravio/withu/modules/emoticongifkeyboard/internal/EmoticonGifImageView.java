/*
 * Tints an image view with the theme's accent color and swaps to a darker tint while it is
 * selected. The constructor resolves the accent, derives the pressed color from it and attaches a
 * GifTouchListener, and setSelected then switches the SRC_ATOP color filter between the two
 * colors.
 */
package com.alravio.withu.modules.emoticongifkeyboard.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import com.alravio.withu.R;

import touch.GifTouchListener;

public final class EmoticonGifImageView extends AppCompatImageView {

    public int pressedColor, accentColor;

    public EmoticonGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Get the accent color.
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        accentColor = value.data;

        // Create a pressed state by scaling the accent color channels to 60%.
        int a = Color.alpha(accentColor);
        // Each RGB channel is scaled to 60% with rounding while alpha is kept, e.g. a channel of
        // 255 gives round(153.0) = 153 and 100 gives 60.
        int r = Math.round(60 * Color.red(accentColor) / 100f);
        int g = Math.round(60 * Color.green(accentColor) / 100f);
        int b = Math.round(60 * Color.blue(accentColor) / 100f);

        pressedColor = Color.argb(a, Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));

        // Add a GIF selection effect.
        setOnTouchListener(new GifTouchListener(this));

        setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // SRC_ATOP draws the color only where the image already has pixels, so transparent areas
        // stay transparent in both states.
        setColorFilter(selected ? pressedColor : accentColor, PorterDuff.Mode.SRC_ATOP);
    }
}
