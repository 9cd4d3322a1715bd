/*
 * Handles gestures from the MultiTouchListener of an added text or emoji. The border's tag holds
 * whether the frame is shown: onClick flips it, drawing or clearing a white rounded outline and
 * showing or hiding the remove button to match. onLongClick raises the whole view.
 */
package com.alravio.withu.modules.drawing;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A tap on an added text shows or hides its frame and its remove button.
 */
public class TextGestureCallback implements MultiTouchListener.GestureCallback {

    private final PhotoEditor editor;
    private final FrameLayout borderView;
    private final ImageView closeView;
    private final View rootView;

    public TextGestureCallback(PhotoEditor editor, FrameLayout borderView, ImageView closeView, TextView textView,
                               View rootView) {
        this.editor = editor;
        this.borderView = borderView;
        this.closeView = closeView;
        this.rootView = rootView;
    }

    @Override
    public void onClick() {
        // A tag that is null, as on a new view, or false counts as unframed, so the first tap
        // shows the frame.
        boolean framed = Boolean.TRUE.equals(borderView.getTag());
        if (framed) {
            borderView.setBackground(null);
        } else {
            GradientDrawable frame = new GradientDrawable();
            // A 2-pixel white stroke with corners rounded by 8 pixels.
            frame.setStroke(2, Color.WHITE);
            frame.setCornerRadius(8);
            borderView.setBackground(frame);
        }
        closeView.setVisibility(framed ? View.GONE : View.VISIBLE);
        borderView.setTag(!framed);
    }

    @Override
    public void onLongClick() {
        // A long press brings the text above the other added views.
        rootView.bringToFront();
        editor.parentView.invalidate();
    }
}
