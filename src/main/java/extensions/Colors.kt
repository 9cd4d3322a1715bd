package extensions

import android.app.Activity
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.TextView
import com.alravio.withu.R

/** Tints the drawable with the given colour, keeping its shape (the dialog background). */
fun Drawable.applyColorFilter(color: Int) = mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN)

/** The colour of links in the app's dialogs: the "primary_color" setting, else the accent colour. */
fun Activity.getLinkTextColor(): Int =
    getSharedPreferences("Prefs", Context.MODE_PRIVATE).getInt("primary_color", resources.getColor(R.color.colorAccent))

/**
 * Gives every text view under viewGroup the "text_color" setting as its text colour and the link
 * colour for its links, going down through nested groups.
 */
fun Activity.updateTextColors(viewGroup: ViewGroup) {
    val textColor = getSharedPreferences("Prefs", Context.MODE_PRIVATE)
        .getInt("text_color", resources.getColor(R.color.default_text_color))
    val linkColor = getLinkTextColor()
    for (i in 0 until viewGroup.childCount) {
        val child = viewGroup.getChildAt(i)
        if (child is TextView) {
            child.setTextColor(textColor)
            child.setLinkTextColor(linkColor)
        } else if (child is ViewGroup) {
            updateTextColors(child)
        }
    }
}
