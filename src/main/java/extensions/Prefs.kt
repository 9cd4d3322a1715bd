package extensions

import android.content.Context
import app.extensions.BaseConfig

/** The app-lock settings. */
fun getPrefsState(context: Context): BaseConfig = BaseConfig(context)

/** A setting read back from text: true only for "true" in any letter case. */
fun Any?.toBoolean(): Boolean = if (this is Boolean) this else this.toString().equals("true", ignoreCase = true)

/** A setting read back from text as a whole number. */
fun Any?.toInt(): Int = if (this is Number) this.toInt() else Integer.parseInt(this.toString().trim())

/** A setting read back from text: a set, or its values separated by commas. */
fun Any?.toStringSet(): Set<String> =
    if (this is Collection<*>) this.map { it.toString() }.toSet()
    else this.toString().split(",").map { it.trim() }.filter { it.isNotEmpty() }.toSet()
