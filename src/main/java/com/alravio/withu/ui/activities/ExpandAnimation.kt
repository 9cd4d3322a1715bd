/*
 * Grows a target view's layout height linearly toward a target height each frame, then switches it
 * to WRAP_CONTENT on the final frame so it can follow its content.
 */
package com.alravio.withu.ui.activities

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

class ExpandAnimation(private val target: View, private val targetHeight: Int) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // For example, targetHeight 200 at time 0.25 gives 50.
        val newHeight = if (interpolatedTime == 1.0f)
            ViewGroup.LayoutParams.WRAP_CONTENT
        else
            (targetHeight * interpolatedTime).toInt()

        target.layoutParams.height = newHeight
        target.requestLayout()
    }

    override fun willChangeBounds(): Boolean {
        return true
    }

}
