/*
 * Shows an image view over a filled circle: the constructor installs an oval ShapeDrawable
 * background in the given colour with a 4 dp elevation shadow, and the view reports its own
 * animation start and end to an optional listener.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleView extends AppCompatImageView {
    public Animation.AnimationListener animationListener;

    public CircleView(Context context, int color, float radius) {
        super(context);
        // Density converts dp to pixels, so the elevation is 4 dp; at density 2.0 it is 8 px.
        float density = getContext().getResources().getDisplayMetrics().density;
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        setElevation(density * 4.0f);
        shapeDrawable.getPaint().setColor(color);
        setBackgroundDrawable(shapeDrawable);
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        // Runs after super and passes on the view's current animation; with no listener set,
        // nothing happens.
        Animation.AnimationListener animationListener2 = this.animationListener;
        if (animationListener2 != null) {
            animationListener2.onAnimationEnd(getAnimation());
        }
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        Animation.AnimationListener animationListener2 = this.animationListener;
        if (animationListener2 != null) {
            animationListener2.onAnimationStart(getAnimation());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAnimationListener(Animation.AnimationListener animationListener2) {
        this.animationListener = animationListener2;
    }

    /**
     * Recolours the oval's paint instead of replacing the background, so the circle shape
     * survives; any other background is left unchanged.
     */
    @Override
    public void setBackgroundColor(int color) {
        if (getBackground() instanceof ShapeDrawable) {
            ((ShapeDrawable) getBackground()).getPaint().setColor(color);
        }
    }
}
