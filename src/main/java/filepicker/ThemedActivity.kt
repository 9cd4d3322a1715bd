/*
 * Base setup for picker screens. initActivity runs the AppCompatActivity onCreate, applies the
 * saved theme, inflates the layout with its toolbar as the action bar, and locks the orientation
 * from the column count. It then hands off to the subclass's setupContent.
 */
package filepicker

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.alravio.withu.R
import app.ui.AppPrefs

abstract class ThemedActivity : AppCompatActivity() {

    fun initActivity(savedInstanceState: Bundle?, layout: Int) {
        super.onCreate(savedInstanceState)

        val id = AppPrefs.getIntPref("theme")
        // The theme is set before setContentView so that the inflated views use it. Any value
        // other than -1 must be a valid index into mThemeIds.
        if (id == -1) {
            setTheme(R.style.AppTheme)
        } else {
            val sheet = AppPrefs.mThemeIds[id]
            setTheme(sheet)
        }

        setContentView(layout)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val columns = SelectionState.columnCount
        // One column locks portrait and two lock landscape. Any other count leaves the orientation
        // free.
        if (columns == 1)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        else if (columns == 2)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        // Runs last, so subclasses can rely on the layout and toolbar already being in place.
        setupContent()
    }

    abstract fun setupContent()
}
