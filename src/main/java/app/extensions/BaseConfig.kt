package app.extensions

import android.content.Context
import android.content.SharedPreferences

/**
 * The app-lock settings: whether the app asks for a password, PIN, pattern or fingerprint on
 * start, and which one (the protection type, also the tab the lock dialog opens on). They live
 * in the app's preferences file with the other settings.
 */
class BaseConfig(@JvmField val context: Context) {
    @JvmField val prefs: SharedPreferences = context.getSharedPreferences("WithU_SharedPrefs", Context.MODE_PRIVATE)
    @JvmField val preferences: SharedPreferences = prefs

    val isPasswordProtected: Boolean get() = prefs.getBoolean("app_password_protection", false)
    val isPasswordProtectionOn: Boolean get() = isPasswordProtected
    val isAppPasswordProtectionOn: Boolean get() = isPasswordProtected
    val protectionType: Int get() = prefs.getInt("app_protection_type", 0)
    /** The kind of lock the lock dialog asks for: the protection type. */
    val lockTimeout: Int get() = protectionType

    /** Whether the media and folder grids scroll sideways (their column counts are kept apart). */
    val scrollHorizontally: Boolean get() = prefs.getBoolean("scroll_horizontally", false)

    fun hasPassword(): Boolean = isPasswordProtected
    /** The app icon's colour, colorPrimary until one is chosen. */
    fun currentColor(): Int = prefs.getInt("app_icon_color", context.resources.getColor(com.alravio.withu.R.color.colorPrimary))
    fun getPasswordMode(): Int = protectionType

    companion object {
        @JvmStatic
        fun getPrefs(context: Context): BaseConfig = BaseConfig(context)
    }
}

/** The app-lock settings. */
val Context.config: BaseConfig get() = BaseConfig(this)
