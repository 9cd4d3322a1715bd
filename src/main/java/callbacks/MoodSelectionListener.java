package callbacks;

import android.view.View;

import app.listeners.ViewClickListener;

/** Told of the mood picked in the mood list (MoodAdapter's item taps carry the mood). */
public interface MoodSelectionListener extends ViewClickListener {
    void onMoodSelected(View view, int mood);

    @Override
    default void onViewClick(View view, int value) {
        onMoodSelected(view, value);
    }
}
