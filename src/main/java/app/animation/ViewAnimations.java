package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.View;

import java.util.ArrayList;
import java.util.Objects;

import interpolation.EasingInterpolator;

public class ViewAnimations {

  /** Starts fading the view to the given alpha over the duration; the caller may add a listener. */
  public static android.view.ViewPropertyAnimator fadeTo(View view, float alpha, long duration) {
    return view.animate().alpha(alpha).setDuration(duration);
  }


  public interface AnimationEndListener {
    /** Return true to skip onEnd() */
    boolean onAnimationEnd(View view);
  }

  /**
   * Routes animator start and end to the onStart and onEnd hooks, which subclasses override.
   */
  public static class ViewAnimatorListener extends AnimatorListenerAdapter {
    public View view;
    public AnimationEndListener endListener;

    public ViewAnimatorListener(View view, AnimationEndListener endListener) {
      this.view = view;
      this.endListener = endListener;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
      if (endListener != null) Objects.requireNonNull(endListener);
    }
    @Override
    public void onAnimationEnd(Animator animation) {
      // A null listener always lets onEnd run. Cancelled animators also arrive here, because
      // Animator reports end after cancel.
      if (endListener == null || !endListener.onAnimationEnd(view)) {
        onEnd(view);  // can alternatively be overriden in subclass
      }
    }
    @Override
    public void onAnimationStart(Animator animation) {
      if (endListener != null) Objects.requireNonNull(endListener);
      onStart(view);
    }

    public void onStart(View view) {} // alternatively override
    public void onEnd(View view) {} // alternatively override
  }

  /**
   * Returns the animator unstarted, so the caller must call start(). Duration is in milliseconds,
   * and no end listener is attached.
   */
  public static Animator createIntAnimator(
    final View targetView, int startValue, int endValue, int duration
  ) {
    // Create the values to animate between, and animate
    ValueAnimator va = ValueAnimator.ofInt(startValue, endValue);
    // Add a listener to get update callbacks on every animation frame
    va.addUpdateListener(new ViewUpdateListener(targetView, 0));
    // Implement an adapter to get the animation callbacks
    va.addListener(new ViewAnimatorListener(targetView, null));
    va.setDuration(duration);
    va.setInterpolator(new EasingInterpolator());
    return va;
  }

  /**
   * Point must be in the parent's coordinates, like getLeft and getTop. Example: point (0,0) and
   * bounds 0..30 by 0..40 give corner distances 0, 30, 40 and 50, so the result is 50.
   */
  public static int maxCornerDistance(Point point, View view) {
    // first, calculate all corners (top left, top right, bottom left, bottom right)
    ArrayList<Point> corners = new ArrayList<>();
    corners.add(new Point(view.getLeft(), view.getTop()));
    corners.add(new Point(view.getRight(), view.getTop()));
    corners.add(new Point(view.getLeft(), view.getBottom()));
    corners.add(new Point(view.getRight(), view.getBottom()));
    // then, return max distance from point
    float maxDistance = 0;
    for (Point corner : corners) {
      // calculate the distance between points using Pythagorean theorem
      float pointDistance = (float) Math.sqrt(Math.pow(point.x - corner.x, 2) + Math.pow(point.y - corner.y, 2));
      if (pointDistance > maxDistance) {
        maxDistance = pointDistance;
      }
    }
    // Rounding up keeps the result at or above every true corner distance, so 49.1 becomes 50.
    return (int) Math.ceil(maxDistance); // round up number, for no data loss during int conversion
  }

}
