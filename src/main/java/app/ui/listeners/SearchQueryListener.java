package app.ui.listeners;

import com.alravio.withu.ui.activities.SearchActivity;
import com.ferfalk.simplesearchview.SimpleSearchView;

import app.emoticon.KeyboardUtils;

/**
 * Query events of the chat search bar. Typing is followed by SearchTextWatcher; submitting only
 * closes the keyboard over the results, and clearing the text goes back to the latest messages.
 */
public class SearchQueryListener implements SimpleSearchView.OnQueryTextListener {
    public final SearchActivity activity;

    public SearchQueryListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        KeyboardUtils.hideKeyboardFromFocus(activity);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onQueryTextCleared() {
        SearchActivity.clearResults(activity);
        activity.fetchMessages();
        return true;
    }
}
