package app.ui.listeners

import android.app.DatePickerDialog
import android.widget.DatePicker
import app.ui.AppPrefs
import com.alravio.withu.R
import com.alravio.withu.modules.customviews.CustomTextInputEditText
import com.alravio.withu.ui.activities.AnniversaryDateActivity
import com.alravio.withu.ui.activities.ProfileActivity
import dates.DateUtils2
import java.util.GregorianCalendar

/**
 * A picked date: kind 0 is the anniversary on the onboarding screen (an AnniversaryDateActivity),
 * any other kind the birthdate on the profile screen (a ProfileActivity).
 */
class DatePickerListener(private val owner: Any, private val kind: Int) :
    DatePickerDialog.OnDateSetListener {

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        val picked = GregorianCalendar(year, month, dayOfMonth)
        when (kind) {
            0 -> {
                // Stored under anniversary_date, where sign-in and loadAnniversaryDate read it;
                // the counters follow at once.
                val activity = owner as AnniversaryDateActivity
                activity.anniversaryDate = picked
                activity.year = year
                activity.month = month
                activity.dayOfMonth = dayOfMonth
                AppPrefs.putLongPref("anniversary_date", picked.timeInMillis)
                activity.updateCountdownViews()
            }
            else -> {
                // The shown date always changes; only the user's own profile keeps it, and
                // saveProfile uploads it with the rest.
                val activity = owner as ProfileActivity
                activity.findViewById<CustomTextInputEditText>(R.id.tv_birthdate)
                    .setText(DateUtils2.formatDate(picked.timeInMillis))
                if (activity.isOwnProfile && activity.user != null) {
                    activity.user!!.birthdate = picked.timeInMillis
                    activity.userRepository?.saveUser(activity.user)
                }
            }
        }
    }
}
