package app.ui.listeners;

import android.view.View;

import com.alravio.withu.ui.activities.SearchActivity;

/**
 * The search button of the chat search screen: opens the search bar over the toolbar.
 */
public class SearchOpenListener implements View.OnClickListener {
    public final SearchActivity activity;

    public SearchOpenListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.isFinishing() && !activity.searchView.isSearchOpen()) {
            activity.searchView.showSearch(true);
        }
    }
}
