package app.dialog;

import app.ui.AppPrefs;

import com.alravio.withu.modules.widget.ColorPaletteView;

/**
 * Stores the chosen background colour of own bubbles and refreshes the preview.
 */

public class BubbleMyBgListener implements ColorPaletteView.OnColorChangeListener {

    public final ChatBubbleDialog dialog;

    public BubbleMyBgListener(ChatBubbleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onColorChanged(String colorHex) {
        // Saved before applyColours, which reads this key for the right-hand preview bubble.
        AppPrefs.putStringPref("_BUBBLE_MY_BG_COLOUR", colorHex);
        dialog.applyColours();
    }
}
