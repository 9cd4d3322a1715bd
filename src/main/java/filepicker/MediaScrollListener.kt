/*
 * Throttles image loading while the grid scrolls. A vertical move of more than 30 pixels in one
 * callback pauses Glide requests; slower moves, or scrolling coming to rest, call loadImages.
 */
package filepicker

import androidx.recyclerview.widget.RecyclerView
import com.alravio.withu.modules.filepicker.MediaDetailsActivity
import kotlin.math.abs

class MediaScrollListener(val activity: MediaDetailsActivity) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE)
            MediaDetailsActivity.loadImages(activity)
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // For example, dy of 45 or -45 pauses loading, while dy of -12 loads.
        if (abs(dy) > 30) {
            activity.mGlideRequestManager.pauseRequests()
        } else {
            MediaDetailsActivity.loadImages(activity)
        }
    }
}
