/*
 * Builds spinner rows that pair a text label with an icon glyph drawn from a bundled icon font.
 * The closed spinner and its drop-down both go through createItemView. That method inflates a new
 * row on every call and fills it from the items and icons arrays at the same index.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alravio.withu.R;
import com.alravio.withu.modules.customviews.CustomTextView;

import app.ui.FontUtils;

public class IconSpinnerAdapter extends ArrayAdapter<String> {

    public Context context;
    public String[] items;
    public Integer[] icons;

    /**
     * items and imageId are parallel arrays: imageId must hold at least as many entries as items,
     * since the item count comes from items and createItemView indexes both.
     */
    public IconSpinnerAdapter(Context context, String[] items, Integer[] imageId) {
        super(context, R.layout.custom_spinner, R.id.text_view, items);
        this.items = items;
        this.context = context;
        this.icons = imageId;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, parent);
    }

    public View createItemView(int position, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = inflater.inflate(R.layout.custom_spinner, parent, false);

        CustomTextView textView = itemView.findViewById(R.id.text_view);
        textView.setText(items[position]);

        Typeface font = FontUtils.loadTypeface(context, "fonts/fontawesome-webfont.ttf");
        CustomTextView icon = itemView.findViewById(R.id.icon_view);
        icon.setTypeface(font);
        // The Integer is unboxed here, so this call goes to the int overload of setText.
        icon.setText(icons[position]);

        return itemView;
    }
}
