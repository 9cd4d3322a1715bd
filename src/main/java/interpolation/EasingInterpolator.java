package interpolation;

<<<<<<< HEAD
import android.view.animation.AccelerateDecelerateInterpolator;

/** Eases in and out: slow at both ends, fastest in the middle. */
public class EasingInterpolator extends AccelerateDecelerateInterpolator {
=======
import android.view.animation.Interpolator;

/**
 * Ease-in-out curve (cubic): slow start, fast middle, slow end. 0 maps to 0, 0.5 to 0.5, 1 to 1.
 */
public class EasingInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        if (input < 0.5f) return 4 * input * input * input;
        float f = -2 * input + 2;
        return 1 - f * f * f / 2;
    }
>>>>>>> j4
}
