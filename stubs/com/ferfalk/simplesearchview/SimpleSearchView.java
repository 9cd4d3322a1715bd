/*
 * Stands in for com.ferfalk.simplesearchview.SimpleSearchView (published on JitPack only, not
 * reachable here): a search bar with a text field that opens over the toolbar, reports typed and
 * submitted queries to its listener, and takes a voice-search result.
 */
package com.ferfalk.simplesearchview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * A search bar that opens over the toolbar, reports typed and submitted queries to its listener,
 * closes after a submit the listener does not handle, and takes a voice-search result as a
 * submitted query.
 */
public class SimpleSearchView extends FrameLayout {
    public static final int REQUEST_VOICE_SEARCH = 735;

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);

        boolean onQueryTextCleared();
    }

    private final EditText searchEditText;
    private OnQueryTextListener onQueryTextListener;
    private boolean isSearchOpen;

    public SimpleSearchView(Context context) {
        this(context, null);
    }

    /**
     * This stub builds only the single-line text field, not the back, clear and voice buttons of
     * the library's view, so those buttons' taps never reach the listener.
     */
    public SimpleSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        searchEditText = new EditText(context);
        searchEditText.setSingleLine(true);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(searchEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL));
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                submitQuery();
                return true;
            }
            return false;
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (onQueryTextListener == null) {
                    return;
                }
                if (s.length() == 0) {
                    onQueryTextListener.onQueryTextCleared();
                } else {
                    onQueryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setVisibility(GONE);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.onQueryTextListener = listener;
    }

    public EditText getSearchEditText() {
        return searchEditText;
    }

    public boolean isSearchOpen() {
        return isSearchOpen;
    }

    /**
     * The animate flag is ignored in this stub: the bar simply turns visible, whereas the library
     * animates the reveal when it is true.
     */
    public void showSearch(boolean animate) {
        isSearchOpen = true;
        setVisibility(VISIBLE);
        searchEditText.requestFocus();
    }

    /**
     * Here too animate is ignored and the bar just hides; in the library, closing can be animated.
     */
    public void closeSearch(boolean animate) {
        if (!isSearchOpen) {
            return;
        }
        isSearchOpen = false;
        searchEditText.setText(null);
        clearFocus();
        setVisibility(GONE);
    }

    public void setQuery(CharSequence query, boolean submit) {
        searchEditText.setText(query);
        if (query != null) {
            searchEditText.setSelection(searchEditText.length());
        }
        if (submit) {
            submitQuery();
        }
    }

    private void submitQuery() {
        CharSequence query = searchEditText.getText();
        if (query != null && query.toString().trim().length() > 0
                && (onQueryTextListener == null || !onQueryTextListener.onQueryTextSubmit(query.toString()))) {
            closeSearch(true);
        }
    }

    @Override
    public void clearFocus() {
        super.clearFocus();
        searchEditText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /** Takes a voice-search result; true when the request was this view's own. The library names it
     * onActivityResult, which clashes here with a hidden View method of android-all. */
    public boolean handleVoiceSearchResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_VOICE_SEARCH) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches != null && !matches.isEmpty() && matches.get(0).trim().length() > 0) {
                setQuery(matches.get(0), true);
            }
        }
        return true;
    }
}
