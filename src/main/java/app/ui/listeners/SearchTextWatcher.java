package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.alravio.withu.ui.activities.SearchActivity;

/**
 * Searches as the user types: each change of the keyword starts the result list again from the
 * newest matching message.
 */
public class SearchTextWatcher implements TextWatcher {
    public final SearchActivity activity;
    private String lastKeyword = "";

    public SearchTextWatcher(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = s.toString().trim();
        // Spaces added around the same keyword do not search again.
        if (keyword.equals(lastKeyword) || activity.isFinishing() || activity.adapter == null) {
            return;
        }
        lastKeyword = keyword;
        SearchActivity.clearResults(activity);
        activity.fetchMessages();
        activity.updateEmptyState();
    }
}
