/*
 * Animation update listener that writes the animator's Float value into a SmoothCheckBox's
 * scaleValue and schedules a redraw with postInvalidate; both mode branches do the same thing.
 */
package app.anim

import android.animation.ValueAnimator
import com.alravio.withu.modules.filepicker.views.SmoothCheckBox

class CheckBoxRadiusUpdater(private val box: SmoothCheckBox, private val mode: Int) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (mode) {
            0 -> {
                val f: Float = animator.animatedValue as Float
                box.scaleValue = f;
                box.postInvalidate()
            }
            else -> {
                // The animator must produce Float values; an Int animator would throw
                // ClassCastException here.
                box.scaleValue = animator.animatedValue as Float;
                box.postInvalidate()
            }
        }
    }
}
