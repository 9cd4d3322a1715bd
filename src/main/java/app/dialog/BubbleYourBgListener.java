package app.dialog;

import app.ui.AppPrefs;

import com.alravio.withu.modules.widget.ColorPaletteView;

/**
 * Stores the chosen background colour of the other party's bubbles and refreshes the preview.
 */

public class BubbleYourBgListener implements ColorPaletteView.OnColorChangeListener {

    public final ChatBubbleDialog dialog;

    public BubbleYourBgListener(ChatBubbleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onColorChanged(String colorHex) {
        // Saved before applyColours, which reads this key for the left-hand preview bubble.
        AppPrefs.putStringPref("_BUBBLE_YOUR_BG_COLOUR", colorHex);
        dialog.applyColours();
    }
}
