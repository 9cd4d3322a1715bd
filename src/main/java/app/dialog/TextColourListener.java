/*
 * Saves each colour picked on the bubble text palette under "_BUBBLE_TEXT_COLOUR" and asks the
 * owning ChatBubbleDialog to repaint its preview.
 */
package app.dialog;

import app.ui.AppPrefs;

import com.alravio.withu.modules.widget.ColorPaletteView;

/**
 * Stores the chosen bubble text colour and refreshes the preview.
 */

public class TextColourListener implements ColorPaletteView.OnColorChangeListener {

    public final ChatBubbleDialog dialog;

    public TextColourListener(ChatBubbleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onColorChanged(String colorHex) {
        // Stored before applyColours runs, because the repaint reads its colours from AppPrefs
        // rather than from this argument.
        AppPrefs.putStringPref("_BUBBLE_TEXT_COLOUR", colorHex);
        dialog.applyColours();
    }
}
