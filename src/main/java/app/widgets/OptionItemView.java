package app.widgets;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alravio.withu.R;

/**
 * One row of an options list, built in code: a side bar, then a cell with an icon and a name.
 * The side bar shows only while the row is selected and side selection is enabled; the selector
 * is the theme's pressed-state highlight over the cell.
 */
public class OptionItemView extends LinearLayout {

    /** The row's child views, as OptionAdapter binds them. */
    public static class Binding {
        public final LinearLayout cell;
        public final ImageView iconImage;
        public final TextView nameText;

        Binding(LinearLayout cell, ImageView iconImage, TextView nameText) {
            this.cell = cell;
            this.iconImage = iconImage;
            this.nameText = nameText;
        }
    }

    public final Binding binding;
    private final View sideSelector;
    private boolean sideSelectorEnabled;

    public OptionItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        int dp = Math.round(getResources().getDisplayMetrics().density);

        sideSelector = new View(context);
        sideSelector.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
        sideSelector.setVisibility(GONE);
        addView(sideSelector, new LayoutParams(4 * dp, LayoutParams.MATCH_PARENT));

        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(HORIZONTAL);
        cell.setGravity(Gravity.CENTER_VERTICAL);
        cell.setPadding(16 * dp, 12 * dp, 16 * dp, 12 * dp);
        addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        ImageView iconImage = new ImageView(context);
        cell.addView(iconImage, new LayoutParams(24 * dp, 24 * dp));

        TextView nameText = new TextView(context);
        LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameParams.setMarginStart(16 * dp);
        cell.addView(nameText, nameParams);

        binding = new Binding(cell, iconImage, nameText);
    }

    /** Shows or removes the pressed-state highlight over the cell. */
    public void setSelectorEnabled(boolean enabled) {
        if (enabled) {
            TypedValue value = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
            binding.cell.setForeground(value.resourceId != 0 ? ContextCompat.getDrawable(getContext(), value.resourceId) : null);
        } else {
            binding.cell.setForeground(null);
        }
    }

    /** Lets the side bar mark this row while it is selected. */
    public void setSideSelectorEnabled(boolean enabled) {
        sideSelectorEnabled = enabled;
        sideSelector.setVisibility(enabled && isSelected() ? VISIBLE : GONE);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (sideSelector != null) {
            sideSelector.setVisibility(sideSelectorEnabled && selected ? VISIBLE : GONE);
        }
    }
}
