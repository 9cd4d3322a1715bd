/*
 * A FrameLayout forced square by passing the same measure spec for both dimensions.
 */
package com.alravio.withu.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import res.StyleableAttrs;

public class SquareLayout extends FrameLayout {
	public final boolean matchWidth;

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		if (attrs != null) {
			TypedArray a = context.getTheme()
					.obtainStyledAttributes(attrs, StyleableAttrs.SquareFrameLayout, 0, 0);
			// Index 0 of the SquareFrameLayout attribute array; without attributes it is false.
			matchWidth = a.getBoolean(0, false);
			a.recycle();
		} else {
			matchWidth = false;
		}
	}

	@Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Make a square
		if (matchWidth) {
			// When matchWidth is true the height spec sets both sides, otherwise the width spec
			// does: an exact width of 300 px gives a 300 by 300 layout.
			super.onMeasure(heightMeasureSpec, heightMeasureSpec);
		} else {
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
	}
}
