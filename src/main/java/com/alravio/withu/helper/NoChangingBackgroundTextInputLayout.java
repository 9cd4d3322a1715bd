/*
 * Keeps the colour filter on the EditText's background unchanged across state changes and error
 * updates of a TextInputLayout. It reads the filter before each superclass call and puts it back
 * afterwards.
 */
package com.alravio.withu.helper;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

public class NoChangingBackgroundTextInputLayout extends TextInputLayout {

    public NoChangingBackgroundTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ColorFilter getBackgroundDefaultColorFilter() {
        // Returns null when there is no EditText or no background.
        if (this.getEditText() == null || this.getEditText()
                .getBackground() == null) return null;
        return getEditText().getBackground().getColorFilter();
    }

    public final void setBackgroundColorFilter(final ColorFilter colorFilter) {
        if (this.getEditText() == null || this.getEditText().getBackground() == null) return;
        this.getEditText().getBackground().setColorFilter(colorFilter);
    }

    @Override
    public void drawableStateChanged() {
        // Captured before super, so any filter the superclass leaves behind is overwritten with
        // this one.
        ColorFilter defaultColorFilter = getBackgroundDefaultColorFilter();
        super.drawableStateChanged();
        setBackgroundColorFilter(defaultColorFilter);
    }

    @Override
    public void setError(final CharSequence errorText) {
        ColorFilter defaultColorFilter = getBackgroundDefaultColorFilter();
        super.setError(errorText);
        setBackgroundColorFilter(defaultColorFilter);
    }
}
