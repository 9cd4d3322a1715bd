/*
 * Animation update listener that, on each frame, copies the animator's Float value into a
 * SmoothCheckBox's floor scale, recolors the floor from that value, and schedules a redraw; the
 * two mode branches differ only in which colors are blended and with which fraction.
 */
package app.anim

import android.animation.ValueAnimator
import com.alravio.withu.modules.filepicker.views.SmoothCheckBox

class CheckBoxProgressUpdater(private val box: SmoothCheckBox, private val mode: Int) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (mode) {
            0 -> {
                val f: Float = animator.animatedValue as Float
                box.floorScaleValue = f;
                // Mode 0 blends baseFloorColor toward TARGET_FLOOR_COLOR using f directly.
                box.floorColor = SmoothCheckBox.blend(box.baseFloorColor, SmoothCheckBox.TARGET_FLOOR_COLOR, f)
                box.postInvalidate()
            }
            else -> {
                val f: Float = animator.animatedValue as Float
                box.floorScaleValue = f;
                // Every other mode passes 1 - f, so an animated value of 0.25 becomes a blend
                // fraction of 0.75.
                box.floorColor = SmoothCheckBox.blend(box.altFloorColor, box.baseFloorColor, 1 - f)
                box.postInvalidate()
            }
        }
    }
}
