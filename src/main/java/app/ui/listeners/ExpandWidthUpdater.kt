/*
 * Animation update listener that widens or narrows an access button frame by frame: it writes the
 * animator's Int value as the button's layout width, then calls requestLayout so the new width
 * takes effect.
 */
package app.ui.listeners

import android.animation.ValueAnimator
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.alravio.withu.R
import com.alravio.withu.ui.activities.GenderSelectionActivity
import com.alravio.withu.ui.activities.LoginActivity

class ExpandWidthUpdater(private val host: AppCompatActivity, private val mode: Int) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (mode) {
            0 -> {
                // Mode 0 needs host to be a GenderSelectionActivity with a non-null accessButton;
                // otherwise the cast or !! throws.
                val activity = host as GenderSelectionActivity
                val animatedValue = animator.animatedValue as Int
                activity.accessButton!!.layoutParams.width = animatedValue
                activity.accessButton!!.requestLayout()
            }
            else -> {
                // Any other mode needs a LoginActivity, and the button is looked up by
                // R.id.access_button on every frame.
                val activity = host as LoginActivity
                val animatedValue = animator.animatedValue as Int
                activity.findViewById<FrameLayout>(R.id.access_button).layoutParams.width =
                    animatedValue
                activity.findViewById<FrameLayout>(R.id.access_button).requestLayout()
            }
        }
    }
}
