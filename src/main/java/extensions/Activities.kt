package extensions

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.transition.TransitionManager
import android.view.ViewGroup
import android.widget.Toast
import app.extensions.BaseConfig
import com.alravio.withu.R
import com.alravio.withu.modules.widget.ColorPaletteView

/** Shows the string [id] as a short toast. */
fun Context.toast(id: Int) = Toast.makeText(this, id, Toast.LENGTH_SHORT).show()

/** Shows the error's message (or the generic error text) as a long toast. */
fun Context.showErrorToast(e: Exception) {
    val text = getString(R.string.unknown_error_occurred) + (e.message?.let { ": $it" } ?: "")
    Toast.makeText(this, text, Toast.LENGTH_LONG).show()
}

/** The app's colour palette (the swatches of the colour pickers) as colour ints. */
fun Context.getColorPalette(): List<Int> = ColorPaletteView.COLORS.map { Color.parseColor(it) }

/** The app settings, in the app's preferences file. */
fun Context.getAppSettings(): BaseConfig = BaseConfig(this)

/**
 * Turns the launcher icon of palette entry [index] on or off: each colour has its launcher alias
 * "<appId>.Color<index>". Turning one on records its colour as the last icon colour.
 */
fun applyIconColor(context: Context, appId: String, index: Int, color: Int, enable: Boolean) {
    val state = if (enable) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
    try {
        context.packageManager.setComponentEnabledSetting(ComponentName(appId, "$appId.Color$index"), state, PackageManager.DONT_KILL_APP)
    } catch (e: IllegalArgumentException) {
        // no launcher alias is declared for this colour
        return
    }
    if (enable) {
        context.getAppSettings().prefs.edit().putInt("last_icon_color", color).apply()
    }
}

/** Animates the changes of [viewGroup]'s children (size, visibility) on its next layout. */
fun animateLayout(viewGroup: ViewGroup) = TransitionManager.beginDelayedTransition(viewGroup)
