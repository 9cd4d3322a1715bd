package dates;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date and time texts of the app in the user's locale: times of messages and notes, the date
 * headers of the chat lists ("Today", "Yesterday", else the date) and plain dates.
 */
public class DateUtils2 {
    protected DateUtils2() {
    }

    public static boolean isSameDay(long first, long second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(long time) {
        return isSameDay(time, System.currentTimeMillis());
    }

    public static boolean isYesterday(long time) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return isSameDay(time, yesterday.getTimeInMillis());
    }

    /** The date, e.g. "Mar 5, 2024". */
    public static String formatDate(long time) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(time));
    }

    public static String formatDate(Context context, long time) {
        return DateUtils.formatDateTime(context, time,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    /** The time of day, e.g. "4:05 PM". */
    public static String formatTime(long time) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time));
    }

    public static String formatTimestamp(long time) {
        return formatTime(time);
    }

    public static String formatDateTime(long time) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time));
    }

    /** The header of a day in a list: "Today", "Yesterday", else the date. */
    public static String getDateLabel(Context context, long time) {
        if (isToday(time) || isYesterday(time)) {
            return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                    DateUtils.DAY_IN_MILLIS).toString();
        }
        return formatDate(context, time);
    }

    public static String formatDateLabel(Context context, long time) {
        return getDateLabel(context, time);
    }

    public static String formatDateHeader(Context context, long time) {
        return getDateLabel(context, time);
    }

    public static String getDateText(Context context, long time) {
        return getDateLabel(context, time);
    }

    public static String formatTimestamp(Context context, long time) {
        return getDateLabel(context, time);
    }
}
