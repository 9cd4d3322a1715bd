/*
 * Checks that NoChangingBackgroundTextInputLayout keeps the colour filter set on its field's
 * background when an error is shown. A plain Application is used so the app's own start-up does
 * not run, and the layout is themed with AppTheme. A field with a green SRC_IN filter is added,
 * and after setError and a measure pass the very same filter object must still be on the
 * background.
 */
package com.alravio.withu.helper;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ContextThemeWrapper;

import org.robolectric.RuntimeEnvironment;

import com.alravio.withu.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoChangingBackgroundTextInputLayoutTest {

    @Test
    public void errorKeepsTheFieldBackgroundFilter() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        NoChangingBackgroundTextInputLayout layout =
                new NoChangingBackgroundTextInputLayout(context, Robolectric.buildAttributeSet().build());
        // With no box background, the field's own drawable is the one whose filter is checked.
        layout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_NONE);
        TextInputEditText field = new TextInputEditText(layout.getContext());
        field.setBackground(new GradientDrawable());
        layout.addView(field);
        PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);
        field.getBackground().setColorFilter(filter);

        layout.setError("Required");
        // Width is exactly 300 and height unspecified; a positive measured height shows the layout
        // was measured with the error in place.
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        assertTrue(layout.getMeasuredHeight() > 0);
        assertSame(filter, field.getBackground().getColorFilter());
    }
}
