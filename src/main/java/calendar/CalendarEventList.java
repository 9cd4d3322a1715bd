package calendar;

import java.util.List;

import event.Event2;

/**
 * The calendar indicators of one day: the day's time and its events.
 */
public class CalendarEventList {

    public final long timeInMillis;
    public final List<Event2> events;

    public CalendarEventList(long timeInMillis, List<Event2> events) {
        this.timeInMillis = timeInMillis;
        this.events = events;
    }
}
