package app.listeners;

import android.view.View;

/** Told of a tap on an item's view, with the value the item stands for. */
public interface ViewClickListener {
    void onViewClick(View view, int value);
}
