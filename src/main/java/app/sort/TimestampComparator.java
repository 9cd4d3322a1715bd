/*
 * Orders Event2 items by timeInMillis, earliest first, using Long.compare so large gaps cannot
 * overflow.
 */
package app.sort;

import event.Event2;

import java.util.Comparator;

public class TimestampComparator
        implements Comparator {
    @Override
    public int compare(Object first, Object second) {
        return Long.compare(((Event2) first).timeInMillis, ((Event2) second).timeInMillis);
    }
}
