package helpers;

import android.content.Intent;

import com.alravio.withu.model.EventIntent;

import org.greenrobot.eventbus.EventBus;

/** Sends an Intent to the app's event subscribers. */
public final class EventPoster {
    private EventPoster() {
    }

    /** Posts intent, wrapped in an EventIntent, on bus. */
    public static void post(Intent intent, EventBus bus) {
        bus.post(new EventIntent(intent));
    }
}
