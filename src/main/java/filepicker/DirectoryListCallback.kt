/*
 * Receives the scanned directories, merges their media into one list sorted by id from high to
 * low, and shows it in the activity's grid. An existing adapter is reused and refreshed; otherwise
 * a new one is created and attached. An empty result shows the empty view and hides the grid
 * instead. When selection is unlimited (maxCount -1), the select-all menu item is checked if every
 * item is already selected, and the title shows the selection count.
 */
package filepicker

import adapters.MediaAdapter
import android.view.View
import callbacks.ResultCallback
import com.alravio.withu.R
import com.alravio.withu.modules.filepicker.MediaDetailsActivity
import com.alravio.withu.modules.filepicker.models.Media
import com.alravio.withu.modules.filepicker.models.PhotoDirectory

class DirectoryListCallback(val activity: MediaDetailsActivity) : ResultCallback<PhotoDirectory> {
    override fun onResult(files: List<PhotoDirectory>) {
        val photoDirs = files.toMutableList() as ArrayList<PhotoDirectory>
        val medias = ArrayList<Media>()
        for (i in 0 until photoDirs.size) {
            medias.addAll(photoDirs[i].medias)
        }
        // Descending by id, so ids 5, 9 and 2 end up ordered 9, 5, 2.
        medias.sortWith(Comparator { first, second -> second.id.compareTo(first.id) })

        if (medias.size > 0) {
            activity.emptyView?.visibility = View.GONE
            activity.recyclerView?.visibility = View.VISIBLE

            val adapter = activity.photoGridAdapter
            if (adapter != null) {
                adapter.medias = medias
                adapter.notifyDataSetChanged()
            } else {
                val newAdapter = MediaAdapter(activity, activity.mGlideRequestManager, medias, SelectionState.selectedFiles, false, activity)
                activity.photoGridAdapter = newAdapter
                activity.recyclerView?.adapter = newAdapter
            }

            if (SelectionState.maxCount == -1) {
                val gridAdapter = activity.photoGridAdapter
                if (gridAdapter != null && activity.selectAllItem != null) {
                    // This only ever checks the item. A partial selection leaves its current state
                    // unchanged.
                    if (gridAdapter.itemCount == activity.photoGridAdapter?.getSelectedItemCount()) {
                        activity.selectAllItem?.setIcon(R.drawable.ic_select_all)
                        activity.selectAllItem?.isChecked = true
                    }
                }
                activity.setTitle(SelectionState.selectionCount())
            }
        } else {
            activity.emptyView?.visibility = View.VISIBLE
            activity.recyclerView?.visibility = View.GONE
        }
    }
}
