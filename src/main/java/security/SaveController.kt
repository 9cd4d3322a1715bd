package security

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.alravio.withu.R
import com.alravio.withu.modules.commons.views.HashListener
import com.alravio.withu.modules.commons.views.MyScrollView
import com.alravio.withu.modules.commons.views.PatternTab
import com.alravio.withu.modules.commons.views.PinTab
import com.google.android.material.tabs.TabLayout
import ui.TabSelectionListener

/**
 * The app lock's dialog: a pattern tab (protection type 0) and a PIN tab (type 1). With tab index
 * -1 (no protection yet) both are offered and the one used sets the new hash; otherwise only the
 * tab of the stored type shows, and what is entered there must match requiredHash. callback gets
 * (hash, protection type, success); closing the dialog without a match reports failure.
 */
class SaveController(
    val activity: Activity,
    val requiredHash: String,
    showTabIndex: Int,
    val callback: (String, Int, Boolean) -> Unit
) : HashListener {
    val view: View = activity.layoutInflater.inflate(R.layout.dialog_security, null)
    val patternTab: PatternTab = view.findViewById(R.id.dialog_pattern_tab)
    val pinTab: PinTab = view.findViewById(R.id.dialog_pin_tab)
    var protectionType = PatternTab.DEFAULT_INDEX
    var done = false
    val dialog: AlertDialog

    init {
        val scrollView = view.findViewById<MyScrollView>(R.id.dialog_scrollview)
        patternTab.initTab(requiredHash, this, scrollView)
        pinTab.initTab(requiredHash, this, scrollView)
        val tabs = view.findViewById<TabLayout>(R.id.dialog_tab_layout)
        if (showTabIndex < 0) {
            tabs.addTab(tabs.newTab().setText(R.string.pattern))
            tabs.addTab(tabs.newTab().setText(R.string.pin))
            tabs.addOnTabSelectedListener(TabSelectionListener({ showTab(it.position) }, null))
        } else {
            tabs.visibility = View.GONE
        }
        showTab(if (showTabIndex == PinTab.PROTECTION_PIN) PinTab.PROTECTION_PIN else PatternTab.DEFAULT_INDEX)
        dialog = AlertDialog.Builder(activity)
            .setView(view)
            .setNegativeButton(R.string.cancel, null)
            .setOnDismissListener { if (!done) callback("", protectionType, false) }
            .create()
        if (!activity.isFinishing) dialog.show()
    }

    fun showTab(type: Int) {
        protectionType = type
        patternTab.visibility = if (type == PatternTab.DEFAULT_INDEX) View.VISIBLE else View.GONE
        pinTab.visibility = if (type == PinTab.PROTECTION_PIN) View.VISIBLE else View.GONE
    }

    override fun onHashChanged(hash: String, type: Int) {
        done = true
        dialog.dismiss()
        callback(hash, type, true)
    }

    /** Confirms the PIN entered so far, as the keypad's OK key does. */
    fun check() = PinTab.onKeyClick(pinTab, pinTab)
}
