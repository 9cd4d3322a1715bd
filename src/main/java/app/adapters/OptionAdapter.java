/*
 * Feeds a list of Option entries to a list widget, drawing each as an OptionItemView with its
 * name, its icon and a background that marks whether it is enabled; item ids are plain positions.
 */
package app.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;
import app.widgets.OptionItemView;

import com.alravio.withu.R;
import com.alravio.withu.application.WITHU;
import com.alravio.withu.model.Option;

import java.util.ArrayList;
import java.util.List;

public class OptionAdapter extends BaseAdapter {
    public List<Option> options = new ArrayList<>();
    public ArrayList<OptionItemView> itemViews = new ArrayList<>();

    public OptionAdapter(List<Option> options) {
        this.options = options;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Option option = options.get(position);

        OptionItemView iv;
        // A recycled view is reused as is; name, alpha and background are set again on each call,
        // but the icon is replaced only when a drawable is found.
        if (convertView == null) {
            iv = new OptionItemView(parent.getContext());
        } else {
            iv = (OptionItemView) convertView;
        }
        String name = option.getName();
        Drawable d = parent.getContext().getDrawable(option.getDrawable());
        boolean enabled = option.isEnabled();

        iv.binding.nameText.setText(name);
        iv.binding.nameText.setAlpha(.5f);

        if (d != null) {
            iv.binding.iconImage.setImageDrawable(d);
        }
        iv.binding.iconImage.setAlpha(.5f);

        // Text and icon are dimmed to half alpha for every option; only the cell background
        // differs, white when enabled and the pressed shade when disabled.
        if (enabled) {
            iv.binding.cell.setBackgroundColor(ContextCompat.getColor(WITHU.getInstance(), R.color.pure_white));
        } else {
            iv.binding.cell.setBackgroundColor(ContextCompat.getColor(WITHU.getInstance(), R.color.white_pressed));
        }
        iv.setSelectorEnabled(true);
        iv.setSideSelectorEnabled(true);

        // Every returned view is appended, so a recycled view is added again each time it is
        // reused.
        itemViews.add(iv);
        return iv;
    }
}
