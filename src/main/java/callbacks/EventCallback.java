package callbacks;

import com.alravio.withu.model.Event;

/** Told by EventDialog once a new event was saved remotely. */
public interface EventCallback {
    void onEventCreated(Event event);
}
