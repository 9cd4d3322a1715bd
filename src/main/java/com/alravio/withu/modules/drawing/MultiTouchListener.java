/*
 * Moves, scales and turns one view by touch. A GestureDetector, created on the first touch, turns
 * taps and long presses into gestureCallback calls. In the switch, one finger drags the view by
 * raw screen deltas, while two fingers scale and rotate it from the change in distance and angle
 * between them since the second finger went down. Scale is clamped to 0.5–10, and lifting the last
 * finger over deleteView removes the view from parentView.
 */
package com.alravio.withu.modules.drawing;

import android.annotation.SuppressLint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Lets a view added over the picture be moved with one finger and, when pinch scaling is on,
 * scaled and turned with two. Taps and long presses go to the gesture callback. A view dropped on
 * the delete view (if there is one) is removed.
 */
public class MultiTouchListener implements View.OnTouchListener {

    public interface GestureCallback {
        void onClick();

        void onLongClick();
    }

    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 10f;

    public GestureCallback gestureCallback;
    private final View deleteView;
    private final ViewGroup parentView;
    private final boolean pinchScalable;
    private GestureDetector gestureDetector;
    private float lastX;
    private float lastY;
    /**
     * 0 means there is no pinch baseline: it is set when a second finger goes down and reset when
     * a finger lifts.
     */
    private float startSpan;
    private float startAngle;
    private float startScale = 1f;
    private float startRotation;
    /**
     * Pointer id of the finger that started the gesture; only it drags the view.
     */
    private int activePointer = MotionEvent.INVALID_POINTER_ID;

    public MultiTouchListener(View deleteView, ViewGroup parentView, ImageView photoEditImageView,
                              boolean pinchScalable, PhotoEditorListener editorListener) {
        this.deleteView = deleteView;
        this.parentView = parentView;
        this.pinchScalable = pinchScalable;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Created lazily because it needs the view's context, which the constructor is not given.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (gestureCallback != null) gestureCallback.onClick();
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    if (gestureCallback != null) gestureCallback.onLongClick();
                }
            });
        }
        gestureDetector.onTouchEvent(event);
        // The copy is mapped through the view's own matrix so pinch distances and angles are
        // measured in the parent's frame, not in coordinates that change as the view is scaled and
        // turned; it is recycled at the end.
        MotionEvent parentEvent = MotionEvent.obtain(event);
        parentEvent.transform(view.getMatrix());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used for dragging because they do not shift with the
                // view's own translation.
                lastX = event.getRawX();
                lastY = event.getRawY();
                activePointer = event.getPointerId(0);
                view.bringToFront();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Baselines are taken only when exactly two fingers are down.
                if (pinchScalable && event.getPointerCount() == 2) {
                    startSpan = span(parentEvent);
                    startAngle = angle(parentEvent);
                    startScale = view.getScaleX();
                    startRotation = view.getRotation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinchScalable && event.getPointerCount() >= 2 && startSpan > 0) {
                    // For example, startScale 1 with the span growing from 200 to 300 gives 1.5;
                    // shrinking from 200 to 50 gives 0.25, clamped to 0.5.
                    float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, startScale * span(parentEvent) / startSpan));
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    // For example, if the angle goes from 10° to 40°, the view turns 30° past its
                    // starting rotation.
                    view.setRotation(startRotation + angle(parentEvent) - startAngle);
                } else if (event.findPointerIndex(activePointer) == 0) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Resetting lastX and lastY keeps the next drag step from jumping by the distance
                // moved during the pinch.
                startSpan = 0;
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                activePointer = MotionEvent.INVALID_POINTER_ID;
                // The view is removed only if the finger lifts inside the delete view's screen
                // bounds.
                if (deleteView != null && isOver(deleteView, event.getRawX(), event.getRawY())) {
                    parentView.removeView(view);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointer = MotionEvent.INVALID_POINTER_ID;
                break;
        }
        parentEvent.recycle();
        return true;
    }

    /**
     * Distance between the first two pointers; for example, (0,0) and (30,40) give 50.
     */
    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    /**
     * Angle in degrees, from -180 to 180, of the line from pointer 0 to pointer 1.
     */
    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    private static boolean isOver(View target, float rawX, float rawY) {
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        // The edges count as inside.
        return rawX >= location[0] && rawX <= location[0] + target.getWidth()
                && rawY >= location[1] && rawY <= location[1] + target.getHeight();
    }
}
