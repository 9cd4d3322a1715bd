/*
 * Adds nothing to AppCompatButton; the three constructors pass straight through, so it can be
 * built in code or inflated from layouts with or without a default style.
 */
package com.alravio.withu.modules.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's button.
 */
public class CustomAppCompatButton extends AppCompatButton {

    public CustomAppCompatButton(Context context) {
        super(context);
    }

    public CustomAppCompatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAppCompatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
