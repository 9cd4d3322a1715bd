/*
 * Forwards TabLayout select and unselect events to optional lambdas. Reselects are dropped, and a
 * null callback turns its event into a no-op.
 */
package ui

import com.google.android.material.tabs.TabLayout

class TabSelectionListener(val onSelectedCallback: ((TabLayout.Tab) -> Unit)?, val onUnselectedCallback: ((TabLayout.Tab) -> Unit)?) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        onSelectedCallback?.invoke(tab)
    }

    override fun onTabReselected(tab: TabLayout.Tab) {}

    override fun onTabUnselected(tab: TabLayout.Tab) {
        onUnselectedCallback?.invoke(tab)
    }
}
