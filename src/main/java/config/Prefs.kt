package config

import android.content.Context
import app.extensions.BaseConfig

/** The app-lock settings. */
fun Context.getPrefs(): BaseConfig = BaseConfig(this)
