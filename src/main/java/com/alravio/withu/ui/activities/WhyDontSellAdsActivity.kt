/*
 * Shows a static explanation screen using the saved theme, and closes with a slide-down animation.
 */
package com.alravio.withu.ui.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.alravio.withu.R
import app.ui.AppPrefs

class WhyDontSellAdsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Applying custom theme
        val mTheme = AppPrefs.getIntPref("theme")
        // A stored theme of -1 selects AppTheme; any other value indexes AppPrefs.themeStyles.
        // setTheme runs before setContentView so the layout uses it.
        if (mTheme == -1)
            setTheme(R.style.AppTheme)
        else {
            val styles = AppPrefs.themeStyles
            setTheme(styles.get(mTheme))
        }

        setContentView(R.layout.activity_why_sell_ads)
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }
    }

    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down)
    }
}
