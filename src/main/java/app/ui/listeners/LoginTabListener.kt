/*
 * Switches LoginActivity between login and register modes when a tab is selected. The first tab
 * means email login, with the terms text hidden and the login label shown. Any other tab shows the
 * terms and the register label.
 */
package app.ui.listeners

import android.view.View
import app.resources.ResourceIds
import com.google.android.material.tabs.TabLayout
import com.alravio.withu.R
import com.alravio.withu.modules.customviews.CustomTextView
import com.alravio.withu.ui.activities.LoginActivity

class LoginTabListener(private val activity: LoginActivity) :
    TabLayout.OnTabSelectedListener {

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Every new selection resets hasUser to false, whichever tab it is.
        activity.hasUser = false
        // A null tab gives a null position, which is not 0, so it selects register mode.
        activity.isEmailLoginEnabled = tab?.position == 0
        activity.findCachedView<CustomTextView>(ResourceIds.tv_terms).visibility =
            if (activity.isEmailLoginEnabled)
                View.GONE
            else
                View.VISIBLE

        if (activity.isEmailLoginEnabled)
            activity.findCachedView<CustomTextView>(ResourceIds.access_text).text = activity.getString(R.string.text_login)
        else
            activity.findCachedView<CustomTextView>(ResourceIds.access_text).text = activity.getString(R.string.text_register)
    }
}
