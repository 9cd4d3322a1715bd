/*
 * Click listener that routes a tap to the search activity's onBackPressed, so the button acts like
 * the system back action.
 */
package app.ui.listeners;

import android.view.View;

import com.alravio.withu.ui.activities.SearchActivity;

public class SearchBackClickListener implements android.view.View.OnClickListener {
    public final SearchActivity activity;

    public SearchBackClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
