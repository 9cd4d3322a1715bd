package prefs

import app.ui.AppPrefs

/** The app's boolean setting [key], false when not set. */
fun getBooleanPref(key: String): Boolean = AppPrefs.getBooleanPref(key)

fun hasPref(key: String): Boolean = AppPrefs.hasPref(key)
