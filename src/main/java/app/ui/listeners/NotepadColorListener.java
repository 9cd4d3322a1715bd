/*
 * Applies a color picked from the notepad's palette to the rich-text editor. It hides the palette,
 * runs the editor's foreColor or backColor script depending on the style the activity is currently
 * editing, and resets the matching toolbar button's background.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.ImageView;

import com.alravio.withu.R;
import com.alravio.withu.modules.widget.ColorPaletteView;
import com.alravio.withu.ui.activities.NotepadActivity;

import app.dialog.HyperlinkDialog;
import app.editor.StyleType;
import app.editor.WebViewController;
import app.resource.ResourceIds;
import runtime.Checks;

public final class NotepadColorListener implements ColorPaletteView.OnColorSelectedListener, HyperlinkDialog.NotepadHost {
    public final NotepadActivity activity;

    public NotepadColorListener(NotepadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColorSelected(String color) {
        NotepadActivity activity = this.activity;
        Checks.checkNotNullParameter(activity, "this$0");
        // The palette is closed and its flag cleared before the color is applied, so every pick
        // also closes the palette.
        ColorPaletteView colorPaletteView = (ColorPaletteView) activity.findCachedView(ResourceIds.color_panel_view);
        Checks.checkNotNull(colorPaletteView);
        colorPaletteView.setVisibility(View.GONE);
        activity.colorPanelVisible = false;
        // Only FORE_COLOR sets the text color; any other current style falls through to the
        // background color.
        if (activity.currentStyle == StyleType.FORE_COLOR) {
            WebViewController webViewController = activity.richEditorAction;
            Checks.checkNotNull(webViewController);
            // The color string goes between single quotes unchanged, so "#FF0000" runs
            // javascript:foreColor('#FF0000').
            webViewController.runScript("javascript:foreColor('" + color + "')");
            ImageView imageView = (ImageView) activity.findCachedView(ResourceIds.iv_action_fore_color);
            Checks.checkNotNull(imageView);
            imageView.setBackgroundResource(R.drawable.btn_colored_material);
            return;
        }
        WebViewController webViewController2 = activity.richEditorAction;
        Checks.checkNotNull(webViewController2);
        webViewController2.runScript("javascript:backColor('" + color + "')");
        ImageView imageView2 = (ImageView) activity.findCachedView(ResourceIds.iv_action_back_color);
        Checks.checkNotNull(imageView2);
        imageView2.setBackgroundResource(R.drawable.btn_colored_material);
    }
}
