package container;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calendar.CalendarEventList;
import event.Event2;

/**
 * Holds the calendar's events, filed by month (key "year_month") and within a month one
 * CalendarEventList per day.
 */
public class CalendarStore {

    public final Map<String, List<CalendarEventList>> eventsMap = new HashMap<>();
    /** Shared scratch calendar, set to an event's time to find its key. */
    public final Calendar calendar = Calendar.getInstance();

    public String getKey(Calendar cal) {
        return cal.get(Calendar.YEAR) + "_" + cal.get(Calendar.MONTH);
    }

    public void addEvent(Event2 event) {
        calendar.setTimeInMillis(event.timeInMillis);
        String key = getKey(calendar);
        List<CalendarEventList> monthEvents = eventsMap.get(key);
        if (monthEvents == null) {
            monthEvents = new ArrayList<>();
            eventsMap.put(key, monthEvents);
        }
        CalendarEventList dayEvents = getDayEvents(monthEvents, event.timeInMillis);
        if (dayEvents == null) {
            List<Event2> events = new ArrayList<>();
            events.add(event);
            monthEvents.add(new CalendarEventList(event.timeInMillis, events));
        } else {
            dayEvents.events.add(event);
        }
    }

    /** The events of the month that holds this time, empty if there are none. */
    public List<CalendarEventList> getMonthEvents(long timeInMillis) {
        calendar.setTimeInMillis(timeInMillis);
        List<CalendarEventList> monthEvents = eventsMap.get(getKey(calendar));
        return monthEvents != null ? monthEvents : new ArrayList<>();
    }

    private CalendarEventList getDayEvents(List<CalendarEventList> monthEvents, long timeInMillis) {
        calendar.setTimeInMillis(timeInMillis);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        for (CalendarEventList dayEvents : monthEvents) {
            calendar.setTimeInMillis(dayEvents.timeInMillis);
            if (calendar.get(Calendar.DAY_OF_MONTH) == day) {
                return dayEvents;
            }
        }
        return null;
    }
}
