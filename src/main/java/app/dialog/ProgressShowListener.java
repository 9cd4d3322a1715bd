/*
 * Runs when the access text has faded out during an EventDialog save. It then shows the dialog's
 * progress bar at full opacity, with its indeterminate drawable tinted white through SRC_IN.
 */
package app.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

public class ProgressShowListener extends AnimatorListenerAdapter {
        public final EventDialog dialog;

        public ProgressShowListener(EventDialog dialog) {
            this.dialog = dialog;
        }

        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            EventDialog holder = this.dialog;
            holder.progressBar.setAlpha(1.0f);
            // SRC_IN keeps the drawable's shape and replaces its colour with white.
            holder.progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
            holder.progressBar.setVisibility(View.VISIBLE);
        }
    }
