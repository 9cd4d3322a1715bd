/*
 * Callback run after a password or fingerprint setup. When its switch flag is true, it flips the
 * app's protection on or off, stores the hash and protection type in preferences, and reports a
 * successful setup.
 */
package app.ui.listeners

import app.alerts.MessageDialog
import app.extensions.config
import com.alravio.withu.R
import com.alravio.withu.modules.commons.views.MySwitchCompat
import com.alravio.withu.ui.activities.SettingsActivity

class PasswordProtectionToggle(val activity: SettingsActivity)
    : (String, Int, Boolean) -> Unit {

    override fun invoke(protectionHash: String, protectionType: Int, passwordProtectionSwitch: Boolean) {
        if (passwordProtectionSwitch) {
            // The new state is the opposite of the stored one, so both the switch and
            // app_password_protection become !oldValue.
            val oldValue = activity.config.isPasswordProtected
            activity.findViewById<MySwitchCompat>(R.id.settings_app_password_protection).isChecked = !oldValue
            activity.config.prefs.edit().putBoolean("app_password_protection", !oldValue).apply()

            // Turning protection off stores an empty hash; turning it on stores protectionHash.
            activity.config.prefs.edit().putString("app_password_hash", if (oldValue) "" else protectionHash).apply()
            activity.config.prefs.edit().putInt("app_protection_type", protectionType).apply()

            // The success dialog shows only when config reports protection enabled after the
            // writes above.
            if (activity.config.isPasswordProtected) {
                // protection type 2 is fingerprint
                val stringRes =
                    if (activity.config.protectionType == 2) R.string.fingerprint_setup_successfully else R.string.protection_setup_successfully
                MessageDialog(activity, "", stringRes, R.string.ok, 0, EmptyUnitLambda)
            }
        }
    }
}
