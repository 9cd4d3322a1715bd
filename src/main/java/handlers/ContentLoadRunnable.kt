package handlers

import com.alravio.withu.ui.activities.NotepadActivity

/**
 * Posted once a stored note is handed to the editor page: by then the page has had time to take
 * the pasted content, so the loading dialog left from the fetch goes. Kind 12 is the only one
 * posted; the target must be a NotepadActivity.
 */
class ContentLoadRunnable(private val target: Any, private val kind: Int) : Runnable {

    override fun run() {
        val activity = target as NotepadActivity
        if (activity.isFinishing) return
        if (activity.loadingDialog != null && activity.loadingDialog!!.isShowing) {
            activity.loadingDialog!!.dismiss()
        }
    }
}
