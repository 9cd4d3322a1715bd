package helpers

import android.content.Context
import app.extensions.BaseConfig

/** The app-lock settings. */
fun getLockPrefs(context: Context): BaseConfig = BaseConfig(context)
