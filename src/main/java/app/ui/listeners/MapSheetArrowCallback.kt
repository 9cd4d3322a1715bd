/*
 * Bottom sheet callback that swaps the img_action icon to match the sheet state: an up arrow when
 * collapsed and a down arrow when expanded.
 */
package app.ui.listeners

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.alravio.withu.R
import com.alravio.withu.ui.activities.MapLocateActivity

class MapSheetArrowCallback internal constructor(private val activity: MapLocateActivity) :
    BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        when (newState) {
            // 4 is BottomSheetBehavior.STATE_COLLAPSED and 3 is STATE_EXPANDED. Dragging, settling
            // and hidden states leave the icon as it was.
            4 -> {
                activity.findViewById<AppCompatImageView>(R.id.img_action)
                    .setImageResource(R.drawable.up_arrow_big)
            }
            3 -> {
                activity.findViewById<AppCompatImageView>(R.id.img_action)
                    .setImageResource(R.drawable.down_arrow_big)
            }
        }
    }

    /**
     * Slide progress is ignored.
     */
    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
}
