/*
 * Turns raw touches on a RecyclerView into item click and long-click callbacks without consuming
 * the touches. onInterceptTouchEvent passes events to a GestureDetector, and a completed single
 * tap makes it report a click there. A long press is reported from the detector's own callback.
 * Both callbacks give the child view under the finger and its adapter position, which can be
 * RecyclerView.NO_POSITION.
 */
package app.adapters;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerGestureListener implements RecyclerView.OnItemTouchListener {

    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public ItemClickListener mItemClickListener;

    public GestureDetector gestureDetector;

    public RecyclerGestureListener(Context context, final RecyclerView recyclerView, final ItemClickListener listener) {
        mItemClickListener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // a single tap counts as a click in onInterceptTouchEvent
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && listener != null) {
                    listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }

        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View childView = rv.findChildViewUnder(e.getX(), e.getY());
        // The detector gets events only while a child lies under the touch and a listener is set.
        // It returns true for the up event of a single tap, which is when the click fires.
        if (childView != null && mItemClickListener != null && gestureDetector.onTouchEvent(e)) {
            mItemClickListener.onItemClick(childView, rv.getChildAdapterPosition(childView));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
