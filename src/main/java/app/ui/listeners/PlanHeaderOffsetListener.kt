/*
 * AppBarLayout offset listener that swaps PlanActivity's large header for a compact toolbar view
 * when the bar is fully collapsed, and swaps them back once it opens again.
 */
package app.ui.listeners

import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.LinearLayoutCompat
import com.google.android.material.appbar.AppBarLayout
import com.alravio.withu.R
import com.alravio.withu.ui.activities.PlanActivity

class PlanHeaderOffsetListener(private val activity: PlanActivity)
    : AppBarLayout.OnOffsetChangedListener {

    /**
     * Holds -1 until the first callback caches the bar's total scroll range.
     */
    private var totalScrollRange = -1
    private var collapsed = false

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        if (totalScrollRange == -1) {
            totalScrollRange = appBarLayout.totalScrollRange
        }
        // verticalOffset runs from 0 down to -totalScrollRange, so with a range of 300, an offset
        // of -300 means fully collapsed.
        if (totalScrollRange + verticalOffset == 0) {
            activity.findViewById<RelativeLayout>(R.id.main_header_container)!!.visibility = View.INVISIBLE
            activity.findViewById<LinearLayoutCompat>(R.id.toolbar_data_container)!!.visibility = View.VISIBLE
            collapsed = true
        } else {
            // The collapsed flag makes the reverse swap happen once, not on every later offset
            // change.
            if (collapsed) {
                activity.findViewById<LinearLayoutCompat>(R.id.toolbar_data_container)!!.visibility = View.INVISIBLE
                activity.findViewById<RelativeLayout>(R.id.main_header_container)!!.visibility = View.VISIBLE
                collapsed = false
            }
        }
    }
}
