/*
 * Draws dividers between RecyclerView items in a vertical or horizontal linear layout, using the
 * drawable the theme defines for android.R.attr.listDivider. getItemOffsets reserves room after
 * each item equal to the divider's intrinsic size, and onDrawOver paints the divider into that gap
 * for every attached child, on top of the item content.
 */
package app.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    public Drawable divider;

    public int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        // The attribute array is read once and recycled at once; only the drawable is kept.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();

        // Orientations other than LinearLayoutManager's two constants are rejected, since the
        // offset and drawing code only has a vertical and a horizontal branch.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State stateLayout) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Vertical lists get space below each item only, so there is no gap above the first
            // one.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State stateLayout) {
        int left, top, right, bottom;
        if (orientation == LinearLayoutManager.VERTICAL) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();
                // The divider starts just past the child's bottom margin: with a bottom of 200, a
                // margin of 8 and an intrinsic height of 2 it covers 208 to 210 across the padded
                // width.
                top = child.getBottom() + params.bottomMargin;
                bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        } else {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();
                left = child.getRight() + params.rightMargin;
                right = left + divider.getIntrinsicWidth();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }

    }
}
