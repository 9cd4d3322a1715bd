/*
 * The sheet's whole view is built in code in onCreateView, with a vertical layout holding a swatch
 * row, then a label and seek bar for size, then one for opacity. Each swatch tap and each user
 * drag of a bar calls propertiesListener if one is set. seekBar wraps a bar so that only changes
 * made by the user reach the small Change callback.
 */
package app.addtext;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alravio.withu.modules.drawing.PhotoEditor;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet of the drawing screen's brush: a row of colours, the brush size and its opacity.
 * Each change goes to the properties listener, whose default is to set it on the host screen's
 * photo editor.
 */
public class BrushSettingsFragment extends BottomSheetDialogFragment {

    public interface PropertiesListener {
        default void onColorChanged(int colorCode) {
            // The editor is looked up from the listener object itself; when none is found the
            // change is dropped.
            PhotoEditor editor = PhotoEditor.of(this);
            if (editor != null) editor.setBrushColor(colorCode);
        }

        default void onOpacityChanged(int opacity) {
            PhotoEditor editor = PhotoEditor.of(this);
            if (editor != null) editor.setOpacity(opacity);
        }

        default void onBrushSizeChanged(int brushSize) {
            PhotoEditor editor = PhotoEditor.of(this);
            if (editor != null) editor.setBrushSize(brushSize);
        }
    }

    /**
     * Ten colours, each shown as one swatch of the row in this order.
     */
    static final int[] COLORS = {Color.BLACK, Color.WHITE, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF2196F3,
            0xFF4CAF50, 0xFFFFEB3B, 0xFFFF9800, 0xFF795548};

    public Context context;
    public PropertiesListener propertiesListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = inflater.getContext();
        float density = ctx.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        LinearLayout colors = new LinearLayout(ctx);
        for (final int color : COLORS) {
            View swatch = new View(ctx);
            swatch.setBackgroundColor(color);
            // Zero width with weight 1 splits the row evenly among the ten swatches, each 32 dp
            // tall; the 2 px margins are not scaled by density.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) (32 * density), 1f);
            params.setMargins(2, 2, 2, 2);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (propertiesListener != null) propertiesListener.onColorChanged(color);
                }
            });
            colors.addView(swatch, params);
        }
        root.addView(colors);
        root.addView(label(ctx, "Brush size"));
        // The size bar runs from 0 to 100 and starts at 25; the starting value is never sent to
        // the listener.
        root.addView(seekBar(ctx, 100, 25, new Change() {
            @Override
            public void on(int value) {
                // Math.max keeps the brush size at least 1, so dragging to 0 sends 1.
                if (propertiesListener != null) propertiesListener.onBrushSizeChanged(Math.max(1, value));
            }
        }));
        root.addView(label(ctx, "Opacity"));
        // The opacity bar runs from 0 to 100 and starts at 100, with its value sent as it stands,
        // 0 included.
        root.addView(seekBar(ctx, 100, 100, new Change() {
            @Override
            public void on(int value) {
                if (propertiesListener != null) propertiesListener.onOpacityChanged(value);
            }
        }));
        return root;
    }

    private interface Change {
        void on(int value);
    }

    private static TextView label(Context ctx, String text) {
        TextView label = new TextView(ctx);
        label.setText(text);
        return label;
    }

    private static SeekBar seekBar(Context ctx, int max, int value, final Change change) {
        SeekBar bar = new SeekBar(ctx);
        bar.setMax(max);
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes not made by the user, such as setProgress calls, are not passed on.
                if (fromUser) change.on(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return bar;
    }
}
