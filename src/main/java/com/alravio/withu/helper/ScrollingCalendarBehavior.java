/*
 * An AppBarLayout behaviour whose onInterceptTouchEvent always returns false, so this behaviour
 * never claims a touch gesture by intercepting it.
 */
package com.alravio.withu.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class ScrollingCalendarBehavior extends AppBarLayout.Behavior {
	public ScrollingCalendarBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent event) {
		boolean result = false;
		return result;
	}
}
