/*
 * Confirm handler for deleting the shown media. It removes the current slide when one is selected,
 * then hands the Content to a ContentDeleter whose results go to a SlideMediaSearchListener.
 */
package app.ui.listeners

import app.delete.ContentDeleter
import app.dialog.GenericDialog
import com.alravio.withu.model.Content
import com.alravio.withu.ui.activities.SlideMediaActivity

class MediaDeleteConfirmCallback(private val activity: SlideMediaActivity,
                                 private val content: Content)
    : GenericDialog.GenericDialogListener {

    override fun onConfirm(confirm: Boolean) {
        // An index of -1 means no slide is selected, so only the deletion runs.
        if (activity.currentIndex != -1)
            activity.removeItemAt(activity.currentIndex)
        val contentToDelete: MutableList<Content> = ArrayList()
        contentToDelete.add(content)
        ContentDeleter(contentToDelete,
            SlideMediaSearchListener(activity))
            .launchDelete()
    }

    /**
     * Cancelling leaves the media and slides untouched.
     */
    override fun onCancel() {

    }
}
