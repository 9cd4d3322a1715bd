package base

import androidx.appcompat.app.AppCompatActivity

/**
 * Root of the app's screens that need sign-in state, presence and the app lock
 * (com.alravio.withu.ui.activities.BaseActivity builds on it).
 */
open class ParentActivity : AppCompatActivity()
