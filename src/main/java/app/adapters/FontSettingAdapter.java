/*
 * Binds a list of font names to rows: the constructor passes the item_font_setting layout and the
 * list to the superclass, and a(...) sets each name as the text of the tv_content TextView.
 */
package app.adapters;

import android.widget.TextView;

import com.alravio.withu.R;

import java.util.List;

public class FontSettingAdapter extends u3.b_2 {
    public FontSettingAdapter(List<String> fontList) {
        super(R.layout.item_font_setting, fontList);
    }

    @Override
    public void a(u3.d_2 holder, Object fontItem) {
        String fontName = (String) fontItem;
        TextView textView = (TextView) holder.a(R.id.tv_content);
        textView.setText(fontName);
    }
}
