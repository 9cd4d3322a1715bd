package transitions

import android.app.Activity
import helpers.IdGenerator

/** The transition of a screen opened from [activity]; called right after startActivity. */
fun applyEnterTransition(activity: Activity) = IdGenerator.applyOpenTransition(activity)

/** The transition back to the previous screen; called next to finish(). */
fun applyExitTransition(activity: Activity) = IdGenerator.applyBackTransition(activity)
