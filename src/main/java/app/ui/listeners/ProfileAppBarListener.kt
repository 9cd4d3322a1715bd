/*
 * Swaps ProfileActivity's large header for a compact toolbar row when the app bar is fully
 * collapsed, and swaps them back as soon as it moves away from collapsed.
 */
package app.ui.listeners

import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.LinearLayoutCompat
import app.resources.ResourceIds
import com.google.android.material.appbar.AppBarLayout
import com.alravio.withu.ui.activities.ProfileActivity

class ProfileAppBarListener(private val activity: ProfileActivity) :
    AppBarLayout.OnOffsetChangedListener {

    /**
     * -1 marks the range as not yet read; the first callback fills it in and it is kept
     * afterwards.
     */
    private var totalScrollRange = -1
    private var isCollapsed = false

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        if (totalScrollRange == -1)
            totalScrollRange = appBarLayout.totalScrollRange

        // verticalOffset runs from 0 down to minus the scroll range. With a range of 300, an
        // offset of -300 sums to 0 and means fully collapsed.
        if (totalScrollRange + verticalOffset == 0) {
            activity.findCachedView<RelativeLayout>(ResourceIds.main_header_container).visibility =
                View.INVISIBLE
            activity.findCachedView<LinearLayoutCompat>(ResourceIds.toolbar_data_container).visibility =
                View.VISIBLE
            isCollapsed = true
        } else if (isCollapsed) {
            activity.findCachedView<LinearLayoutCompat>(ResourceIds.toolbar_data_container).visibility =
                View.INVISIBLE
            activity.findCachedView<RelativeLayout>(ResourceIds.main_header_container).visibility =
                View.VISIBLE

            isCollapsed = false
        }
    }
}
