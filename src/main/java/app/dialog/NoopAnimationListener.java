/*
 * Animator listener that only defers to the base adapter when an animation ends; the dialog passed
 * in is not stored.
 */
package app.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class NoopAnimationListener extends AnimatorListenerAdapter {
            public NoopAnimationListener(final EventDialog dialog) {}

            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        }
