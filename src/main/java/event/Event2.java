/*
 * Holds a colour and a timestamp and compares by both values, so two events with the same pair are
 * equal and hash alike.
 */
package event;

public class Event2 {


    public int color;

    public long timeInMillis;

    public Event2(int color, long timeInMillis) {

        this.color = color;
        this.timeInMillis = timeInMillis;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;

        // Exact class comparison means subclass instances never equal an Event2.
        if(o == null || Event2.class != o.getClass()) return false;

        Event2 event = (Event2)o;

        if(color != event.color) return false;

        if(timeInMillis != event.timeInMillis) return false;

        return true;
    }



    @Override
    public int hashCode() {

        int result;

        result = color;

        // Folds the 64-bit time into an int by XORing its halves; color 1 and time 5 give 31*1+5 =
        // 36, then 36*31 = 1116.
        result = 31 * result + (int) (timeInMillis ^ (timeInMillis >>> 32));

        // data is always null, so it adds nothing to the hash
        result = 31 * result;

        return result;
    }

    @Override
    public String toString() {
        // Always prints "data=null".
        return "Event{" +
                "color=" + color +
                ", timeInMillis=" + timeInMillis +
                ", data=" + null +
                '}';
    }
}
