/*
 * Shrinks a target view's layout height linearly from a start height, requesting a relayout each
 * frame, and hides the view on the final frame.
 */
package com.alravio.withu.ui.activities

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

class CollapseAnimation(private val target: View, private val startHeight: Int) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        if (interpolatedTime == 1f) {
            target.visibility = View.GONE
        } else {
            // For startHeight 200 at time 0.25: 200 - 50 = 150.
            val newHeight = startHeight - (startHeight * interpolatedTime).toInt()
            target.layoutParams.height = newHeight
            target.requestLayout()
        }
    }

    override fun willChangeBounds(): Boolean {
        return true
    }
}
