/*
 * Opens the URL in a viewing activity or shows a fallback message; being a () -> Unit, it plugs
 * into plain callbacks.
 */
package ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import helpers.IdGenerator
import com.alravio.withu.R

class OpenUrlAction(val url: String, val activity: Activity) : () -> Unit {
    override fun invoke() {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // The resolveActivity guard stops startActivity from throwing ActivityNotFoundException
        // when no app can view the URI.
        if (browserIntent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(browserIntent)
        } else {
            IdGenerator.showMessage(activity, R.string.no_app_found)
        }
    }
}
