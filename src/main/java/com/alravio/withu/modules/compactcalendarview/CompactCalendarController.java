package com.alravio.withu.modules.compactcalendarview;

import java.util.Calendar;

import container.CalendarStore;

/**
 * State of a CompactCalendarView: the shown month, the selected day, the events and whether the
 * selected day still shows its indicators.
 */
public class CompactCalendarController {

    public final CalendarStore eventsContainer = new CalendarStore();
    public final Calendar currentMonth = Calendar.getInstance();
    public final Calendar selectedDay = Calendar.getInstance();
    public boolean shouldDrawIndicatorsBelowSelectedDays;

    public CompactCalendarController() {
        toFirstDayOfMonth(currentMonth);
    }

    public static void toFirstDayOfMonth(Calendar cal) {
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /** Column (0..6) of the month's first day, weeks starting on the locale's first day. */
    public int firstDayColumn() {
        return (currentMonth.get(Calendar.DAY_OF_WEEK) - currentMonth.getFirstDayOfWeek() + 7) % 7;
    }
}
