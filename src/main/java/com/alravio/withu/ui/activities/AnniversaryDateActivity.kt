/*
 * Shows how long ago a stored anniversary date was, split into years, months and days. onCreate
 * loads the date from AppPrefs into the lateinit anniversaryDate, falling back to the start of
 * yesterday. Only then does it call updateCountdownViews, which reads that field, so the two calls
 * must stay in this order.
 */
package com.alravio.withu.ui.activities

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import app.ui.clicks.ScreenClickListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.alravio.withu.R
import com.alravio.withu.modules.customviews.CustomTextView

import app.ui.AppPrefs
import app.ui.clicks.ClickListener

import java.util.Calendar
import java.util.GregorianCalendar

import org.joda.time.DateTime
import org.joda.time.Period
import org.joda.time.PeriodType

import extensions.formatDate
import ids.ViewIds

class AnniversaryDateActivity: AppCompatActivity() {
    @JvmField val activity: AppCompatActivity = this
    lateinit var anniversaryDate: java.util.Calendar
    @JvmField var year=0
    @JvmField var month=0
    @JvmField var dayOfMonth=0

    /**
     * The gap is split with PeriodType.yearMonthDay, so an anniversary 14 months and 3 days back
     * gives 1 year, 2 months and 3 days rather than 14 months. Each label takes the plural string
     * only when its count is above 1; a count of 1 or 0 gets the singular string.
     */
    public fun updateCountdownViews() {
        val current = DateTime(System.currentTimeMillis())
        val previous = DateTime(anniversaryDate)

        val period = Period(previous, current, PeriodType.yearMonthDay())
        val years = period.years
        if (years > 1)
            findViewById<CustomTextView>(ViewIds.tv_years_title).setText(getString(R.string.years)) else
            findViewById<CustomTextView>(ViewIds.tv_years_title).setText(getString(R.string.year))
        val months = period.months
        if (months > 1)
            findViewById<CustomTextView>(ViewIds.tv_months_title).setText(getString(R.string.months)) else
            findViewById<CustomTextView>(ViewIds.tv_months_title).setText(getString(R.string.month))
        val days = period.days
        if (days > 1)
            findViewById<CustomTextView>(ViewIds.tv_days_title).setText(getString(R.string.days)) else
            findViewById<CustomTextView>(ViewIds.tv_days_title).setText(getString(R.string.day))

        findViewById<CustomTextView>(ViewIds.tv_count_years).setText(years.toString())
        findViewById<CustomTextView>(ViewIds.tv_count_months).setText(months.toString())
        findViewById<CustomTextView>(ViewIds.tv_count_days).setText(days.toString())
        findViewById<CustomTextView>(ViewIds.tv_anni_date_input).setText(formatDate(anniversaryDate.timeInMillis))
        // The formatted date and its click listener are set again on every call, so calling this
        // after the date changes refreshes both.
        findViewById<CustomTextView>(ViewIds.tv_anni_date_input).setOnClickListener(ClickListener(this, 2))
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and setContentView so the inflated layout uses
        // it.
        setTheme(R.style.FullscreenTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_anniversary_date)
        loadAnniversaryDate()
        updateCountdownViews()

        findViewById<FloatingActionButton>(ViewIds.btn_login).setOnClickListener(ScreenClickListener(this, 2))
    }

    fun loadAnniversaryDate() {
        val millis = AppPrefs.getLongPref("anniversary_date")
        // Values of 1000 or less, including a missing preference, count as no stored date.
        if (millis > 1000) {
            anniversaryDate = Calendar.getInstance()
            anniversaryDate.setTimeInMillis(millis)
        } else {
            // No stored date: default to the start of yesterday
            anniversaryDate = GregorianCalendar()
            // Calendar is lenient by default, so an hour of -24 becomes 24 hours before today's
            // midnight, which is 00:00 of the previous day once minutes, seconds and milliseconds
            // are zeroed.
            anniversaryDate.set(java.util.Calendar.HOUR_OF_DAY, -24)
            anniversaryDate.set(java.util.Calendar.MINUTE, 0)
            anniversaryDate.set(java.util.Calendar.SECOND, 0)
            anniversaryDate.set(java.util.Calendar.MILLISECOND, 0)
        }
        year = anniversaryDate[java.util.Calendar.YEAR]
        // Calendar.MONTH is zero-based, so January is stored as 0.
        month = anniversaryDate[java.util.Calendar.MONTH]
        dayOfMonth = anniversaryDate[java.util.Calendar.DAY_OF_MONTH]
    }

    companion object
    {
        const public val NO_VALUE : Int = 0
    }

}
