package interpolation;

import android.view.animation.AccelerateDecelerateInterpolator;

/** Eases in and out: slow at both ends, fastest in the middle. */
public class EasingInterpolator extends AccelerateDecelerateInterpolator {
}
