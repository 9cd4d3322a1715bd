/*
 * Lets LinearLayoutManager lay out and scroll as usual, then after each layout pass and each
 * scroll sets translation and rotation on every attached child. The offset depends only on how far
 * the child's centre is from the list's centre along the scrolling axis, so values are recomputed
 * from scratch each time and never accumulate.
 */
package com.alravio.withu.modules.customviews;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A linear layout manager that bends its items along an arc of the given radius: the item in the
 * middle stays in line, items further away move towards the gravity side (by at most
 * peekDistance) and, with rotate, turn to follow the arc.
 */
public class TurnLayoutManager extends LinearLayoutManager {

    private final int gravity;
    private final int radius;
    private final int peekDistance;
    private final boolean rotate;

    public TurnLayoutManager(Context context, int gravity, int orientation, int radius, int peekDistance,
                             boolean rotate) {
        super(context, orientation, false);
        this.gravity = gravity;
        // At least 1, since the radius is a divisor in the angle and the base of the square root.
        this.radius = Math.max(1, radius);
        this.peekDistance = peekDistance;
        this.rotate = rotate;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        bendChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        bendChildren();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        bendChildren();
        return scrolled;
    }

    private void bendChildren() {
        boolean vertical = getOrientation() == VERTICAL;
        float center = vertical ? getHeight() / 2f : getWidth() / 2f;
        // END (or BOTTOM for a horizontal list) bends towards the right/bottom edge.
        int side = (gravity & Gravity.END) == Gravity.END || (gravity & Gravity.BOTTOM) == Gravity.BOTTOM ? 1 : -1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == null) continue;
            float childCenter = vertical
                    ? (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f
                    : (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
            // Capping the distance at the radius keeps the square root real.
            float distance = Math.min(Math.abs(childCenter - center), radius);
            // Height of the arc at that distance: e.g. radius 100 and distance 60 give 100 -
            // sqrt(10000 - 3600) = 100 - 80 = 20 px, which peekDistance then caps.
            float shift = (float) (radius - Math.sqrt((double) radius * radius - distance * distance));
            shift = Math.min(shift, peekDistance) * side;
            // Angle of the point on the arc, asin of the signed distance over the radius clamped
            // to -1..1; e.g. 60/100 gives about 36.9 degrees, with the sign following the gravity
            // side.
            float angle = rotate
                    ? (float) Math.toDegrees(Math.asin((childCenter - center) / radius > 1 ? 1
                    : Math.max(-1, (childCenter - center) / radius))) * side
                    : 0f;
            if (vertical) {
                child.setTranslationX(shift);
                child.setRotation(-angle);
            } else {
                child.setTranslationY(shift);
                child.setRotation(angle);
            }
        }
    }
}
