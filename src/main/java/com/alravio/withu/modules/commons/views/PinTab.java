/*
 * Builds a title, a masked PIN line and a 3×4 keypad, and hashes the typed digits with
 * PatternTab.sha1. The flow mirrors PatternTab. initTab seeds currentHash from the required hash,
 * which gives check mode, or leaves it empty, which gives set mode. onKeyClick then takes a first
 * entry, a confirmation or a check. In check mode, onPinChanged also accepts a matching PIN as
 * soon as it is typed. Both paths report the hash to the listener with type PROTECTION_PIN.
 */
package com.alravio.withu.modules.commons.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.withu.R;

import app.views.PinTabClickListener;
import app.views.PinTabDeleteListener;

/**
 * Security tab with a keypad: a PIN is set (entered twice) or checked against the required hash.
 * The confirmed hash goes to the hash listener with type 1 (PIN).
 */
public class PinTab extends LinearLayout {

    public static final int PROTECTION_PIN = 1;
    private static final int MAX_LENGTH = 10;

    /**
     * Digits typed so far in plain text. Only its length is ever shown, as stars.
     */
    public String pin = "";
    public String currentHash = "";
    public String requiredHash = "";
    public MyScrollView scrollView;
    private HashListener hashListener;
    private final TextView title;
    private final TextView pinText;

    public PinTab(Context context) {
        this(context, null);
    }

    public PinTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setText(R.string.enter_pin);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pinText = new TextView(context);
        pinText.setGravity(Gravity.CENTER);
        pinText.setTextSize(24);
        addView(pinText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        GridLayout keypad = new GridLayout(context);
        keypad.setColumnCount(3);
        // Keys 1-9, then delete, 0 and OK; the listeners of app.views know which key does what.
        String[] labels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "C", "0", "OK"};
        View.OnClickListener[] actions = {
                new PinTabDeleteListener(this, 1), new PinTabClickListener(this, 2), new PinTabDeleteListener(this, 2),
                new PinTabClickListener(this, 3), new PinTabDeleteListener(this, 3), new PinTabClickListener(this, 4),
                new PinTabDeleteListener(this, 4), new PinTabClickListener(this, 5), new PinTabDeleteListener(this, 5),
                new PinTabDeleteListener(this, 0), new PinTabClickListener(this, 0), new PinTabClickListener(this, 1)};
        // The i-th label is paired with the i-th listener, so both arrays must keep the same
        // length and order. Each button's tag holds its label text.
        for (int i = 0; i < labels.length; i++) {
            Button key = new Button(context);
            key.setText(labels[i]);
            key.setTag(labels[i]);
            key.setOnClickListener(actions[i]);
            keypad.addView(key);
        }
        addView(keypad, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Call before any key is used. A null hash becomes empty, which starts set mode.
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

    public void appendDigit(String digit) {
        // Digits beyond MAX_LENGTH are dropped, but the key still gives feedback below.
        if (pin.length() < MAX_LENGTH) {
            pin += digit;
            onPinChanged();
        }
        ui.AppUtils.performFeedback(this);
    }

    /** Shows the PIN as dots; a PIN that already matches the required hash is accepted at once. */
    public void onPinChanged() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < pin.length(); i++) dots.append('*');
        pinText.setText(dots);
        // The listener can be told on every key press after the PIN matches, for example again
        // when a digit is typed and then deleted.
        if (!requiredHash.isEmpty() && requiredHash.equals(PatternTab.sha1(pin)) && hashListener != null) {
            hashListener.onHashChanged(requiredHash, PROTECTION_PIN);
        }
    }

    /** The OK key: first entry of a new PIN, its confirmation, or a check against the hash. */
    public static void onKeyClick(PinTab tab, View view) {
        String newHash = PatternTab.sha1(tab.pin);
        // The empty check comes first, so an empty entry never becomes the first hash of a new
        // PIN.
        if (tab.pin.isEmpty()) {
            Toast.makeText(tab.getContext(), R.string.please_enter_pin, Toast.LENGTH_SHORT).show();
        } else if (tab.currentHash.isEmpty()) {
            tab.currentHash = newHash;
            tab.resetPin();
            tab.title.setText(R.string.repeat_pin);
        } else if (tab.currentHash.equals(newHash)) {
            // In check mode currentHash equals requiredHash, so this reports the stored hash. In
            // set mode it reports the new one.
            if (tab.hashListener != null) tab.hashListener.onHashChanged(tab.currentHash, PROTECTION_PIN);
        } else {
            tab.resetPin();
            Toast.makeText(tab.getContext(), R.string.wrong_pin, Toast.LENGTH_SHORT).show();
            // Only set mode forgets the first entry. Check mode keeps comparing against the
            // required hash.
            if (tab.requiredHash.isEmpty()) {
                tab.currentHash = "";
                tab.title.setText(R.string.enter_pin);
            }
        }
        ui.AppUtils.performFeedback(view);
    }

    /**
     * Clears the typed digits and their stars together.
     */
    private void resetPin() {
        pin = "";
        pinText.setText("");
    }
}
