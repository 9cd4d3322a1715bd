package helpers

import android.app.Activity

/** The transition back to the previous screen; called next to finish(). */
fun slideBackTransition(activity: Activity) = IdGenerator.applyBackTransition(activity)
