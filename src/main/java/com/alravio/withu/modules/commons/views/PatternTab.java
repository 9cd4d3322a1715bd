/*
 * Builds a title over a 260 dp pattern grid and compares SHA-1 hashes of the drawn dot sequence.
 * currentHash holds the hash that the next drawing must match. initTab seeds it from the required
 * hash, so in check mode every drawing is compared to that hash. An empty required hash starts set
 * mode, where the first drawing becomes currentHash and the second must repeat it. The static sha1
 * helpers are also used by PinTab for its PIN hashes.
 */
package com.alravio.withu.modules.commons.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.withu.R;
import com.alravio.withu.modules.patternlockview.patternlockview.PatternLockView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import app.handlers.UiActionRunnable;
import app.views.PatternTabTouchListener;

/**
 * Security tab where a pattern is set (drawn twice) or checked against the required hash. The
 * confirmed hash goes to the hash listener with type DEFAULT_INDEX (pattern).
 */
public class PatternTab extends LinearLayout implements PatternLockView.OnPatternListener {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Empty means no drawing has been taken yet. Otherwise it holds the hash the next drawing must
     * match.
     */
    public String currentHash = "";
    /**
     * Empty when a new pattern is being set, or the stored hash to check against. Only set mode
     * resets currentHash after a wrong drawing.
     */
    public String requiredHash = "";
    public MyScrollView scrollView;
    private HashListener hashListener;
    private final TextView title;
    private final PatternLockView lockView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PatternTab(Context context) {
        this(context, null);
    }

    public PatternTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int size = (int) (260 * getResources().getDisplayMetrics().density);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setText(R.string.insert_pattern);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        lockView = new PatternLockView(context);
        // The dots and line are drawn light: a dark ground keeps them visible in a light dialog.
        lockView.setBackgroundResource(R.color.MatteBlack);
        addView(lockView, new LayoutParams(size, size));
        lockView.setOnTouchListener(new PatternTabTouchListener(this));
        lockView.setOnPatternListener(this);
    }

    /**
     * Call before the first drawing. A null hash becomes empty, which starts set mode.
     */
    public void initTab(String requiredHash, HashListener listener, MyScrollView scrollView) {
        this.requiredHash = requiredHash == null ? "" : requiredHash;
        this.currentHash = this.requiredHash;
        this.hashListener = listener;
        this.scrollView = scrollView;
    }

    public HashListener getHashListener() {
        return hashListener;
    }

    public PatternLockView getLockView() {
        return lockView;
    }

    @Override
    public void onPatternStarted() {
    }

    @Override
    public void onPatternComplete(List<Integer> pattern) {
        // Only the hash is kept, never the dot list itself.
        String newHash = sha1(pattern);
        if (currentHash.isEmpty()) {
            // First drawing of a new pattern: ask for it again.
            currentHash = newHash;
            lockView.clearPattern();
            title.setText(R.string.repeat_pattern);
        } else if (currentHash.equals(newHash)) {
            lockView.setViewMode(PatternLockView.MODE_CORRECT);
            // The green state shows for 300 ms before the posted action runs.
            handler.postDelayed(new UiActionRunnable(this, 6), 300);
        } else {
            lockView.setViewMode(PatternLockView.MODE_WRONG);
            Toast.makeText(getContext(), R.string.wrong_pattern, Toast.LENGTH_SHORT).show();
            // After a one-second red state the grid is cleared. In set mode, progress is dropped
            // too, so a wrong confirmation restarts with a fresh first drawing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lockView.clearPattern();
                    if (requiredHash.isEmpty()) {
                        currentHash = "";
                        title.setText(R.string.insert_pattern);
                    }
                }
            }, 1000);
        }
    }

    static String sha1(List<Integer> pattern) {
        StringBuilder digits = new StringBuilder();
        // Dot indices are joined with no separator. For example, dots 0, 3 and 6 give "036".
        for (Integer dot : pattern) digits.append(dot);
        return sha1(digits.toString());
    }

    static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            // Each of the 20 digest bytes becomes two lowercase hex digits, giving a 40-character
            // string.
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Every Java platform has to provide SHA-1 and UTF-8, so this is raised only on a
            // broken runtime.
            throw new IllegalStateException(e);
        }
    }
}
