/*
 * Bottom sheet callback that shows the btn_plans button while the sheet is collapsed and the
 * img_close_plans icon while it is expanded, hiding the other one with GONE.
 */
package app.ui.listeners

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.alravio.withu.R
import com.alravio.withu.modules.customviews.CustomAppCompatButton
import com.alravio.withu.ui.activities.PlanActivity

class PlanSheetButtonCallback(private val activity: PlanActivity)
    : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        // Dragging, settling and hidden states keep whichever view was last shown, and !! throws
        // if either view is missing from the layout.
        when (newState) {
            BottomSheetBehavior.STATE_COLLAPSED -> {
                activity.findViewById<CustomAppCompatButton>(R.id.btn_plans)!!.visibility  = View.VISIBLE
                activity.findViewById<AppCompatImageView>(R.id.img_close_plans)!!.visibility  = View.GONE
            }
            BottomSheetBehavior.STATE_EXPANDED -> {
                activity.findViewById<CustomAppCompatButton>(R.id.btn_plans)!!.visibility  = View.GONE
                activity.findViewById<AppCompatImageView>(R.id.img_close_plans)!!.visibility  = View.VISIBLE
            }
        }
    }

    /**
     * Slide progress is not used.
     */
    override fun onSlide(bottomSheet: View, slideOffset: Float) {

    }
}
