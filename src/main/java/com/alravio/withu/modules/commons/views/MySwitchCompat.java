/*
 * SwitchCompat subclass that adds no behaviour. Its three constructors pass their arguments
 * straight to SwitchCompat, so it can be inflated from layout XML.
 */
package com.alravio.withu.modules.commons.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The switch of the settings rows.
 */
public class MySwitchCompat extends SwitchCompat {

    public MySwitchCompat(Context context) {
        super(context);
    }

    public MySwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySwitchCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
