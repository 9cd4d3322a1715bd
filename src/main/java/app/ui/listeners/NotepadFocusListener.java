/*
 * Shows or hides the notepad's editing tools as the editor gains or loses focus. Gaining focus
 * shows the tool bar and keyboard and marks the note as modified. Losing focus hides the tool bar
 * and action frame, then closes whichever of the color palette and text-format panel is open and
 * restores their toolbar buttons.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.alravio.withu.R;
import com.alravio.withu.modules.widget.ColorPaletteView;
import com.alravio.withu.ui.activities.NotepadActivity;

import app.emoticon.KeyboardUtils;
import app.resource.ResourceIds;
import runtime.Checks;

public final class NotepadFocusListener implements View.OnFocusChangeListener {

    private final NotepadActivity activity;

    public NotepadFocusListener(NotepadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        NotepadActivity activity = this.activity;
        Checks.checkNotNullParameter(activity, "this$0");
        if (hasFocus) {
            LinearLayoutCompat ll_tools = (LinearLayoutCompat) activity.findCachedView(ResourceIds.ll_tools);
            Checks.checkNotNull(ll_tools);
            ll_tools.setVisibility(View.VISIBLE);
            KeyboardUtils.showKeyboard(activity.activity, v);
            // Focus alone sets noteModified, even if no text is changed afterwards.
            activity.noteModified = true;
            return;
        }
        // The tool bar and action frame are hidden on every focus loss, whichever panels are open.
        LinearLayoutCompat ll_tools2 = (LinearLayoutCompat) activity.findCachedView(ResourceIds.ll_tools);
        Checks.checkNotNull(ll_tools2);
        ll_tools2.setVisibility(View.GONE);
        FrameLayout fl_action = (FrameLayout) activity.findCachedView(ResourceIds.fl_action);
        Checks.checkNotNull(fl_action);
        fl_action.setVisibility(View.GONE);
        // Both color buttons are reset because the boolean flag does not record whether the
        // palette was opened for foreground or background color.
        if (activity.colorPanelVisible) {
            ImageView imageView = (ImageView) activity.findCachedView(ResourceIds.iv_action_fore_color);
            Checks.checkNotNull(imageView);
            imageView.setBackgroundResource(R.drawable.btn_colored_material);
            ImageView imageView2 = (ImageView) activity.findCachedView(ResourceIds.iv_action_back_color);
            Checks.checkNotNull(imageView2);
            imageView2.setBackgroundResource(R.drawable.btn_colored_material);
            activity.colorPanelVisible = false;
            ColorPaletteView colorPaletteView = (ColorPaletteView) activity.findCachedView(ResourceIds.color_panel_view);
            Checks.checkNotNull(colorPaletteView);
            colorPaletteView.setVisibility(View.GONE);
        }
        // Clearing the color filter removes the tint from the text-format icon before its panel is
        // hidden and the flag cleared, so the next focus starts with the panel closed.
        if (activity.textFormatVisible) {
            ImageView imageView3 = (ImageView) activity.findCachedView(ResourceIds.iv_action_text_format);
            Checks.checkNotNull(imageView3);
            imageView3.clearColorFilter();
            activity.textFormatVisible = false;
            LinearLayoutCompat ll_text_format_container = (LinearLayoutCompat) activity.findCachedView(ResourceIds.ll_text_format_container);
            Checks.checkNotNull(ll_text_format_container);
            ll_text_format_container.setVisibility(View.GONE);
        }
    }
}
