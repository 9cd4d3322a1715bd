package buttons;

import android.content.Context;

import androidx.core.content.ContextCompat;

import app.editor.EditorAction;

/**
 * A toolbar button of the notepad editor. Its icon is tinted with the activated colour while the
 * style is on at the caret (the page reports "true") and with the deactivated colour otherwise.
 */
public class EditorActionButton extends EditorAction {

    public int activatedColor;
    public int deactivatedColor;
    public boolean activatedState;

    public EditorActionButton(Context context) {
        super(context);
    }

    /** A colour value, e.g. the theme's resolved base colour. */
    public void setActivatedColor(int color) {
        activatedColor = color;
        refreshTint();
    }

    /** A colour resource id; the button starts in this colour. */
    public void setDeactivatedColor(int colorRes) {
        deactivatedColor = ContextCompat.getColor(getContext(), colorRes);
        refreshTint();
    }

    /** value is the page's report for this button's style: "true" turns it on, anything else off. */
    public void setActionValue(String value) {
        activatedState = "true".equalsIgnoreCase(value);
        refreshTint();
    }

    public void refreshTint() {
        setColorFilter(activatedState ? activatedColor : deactivatedColor);
    }
}
