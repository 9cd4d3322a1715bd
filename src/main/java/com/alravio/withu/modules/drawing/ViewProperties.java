package com.alravio.withu.modules.drawing;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

/**
 * New properties for a view already on the picture (e.g. an edited text).
 */
public class ViewProperties {

    public enum Property {
        COLOR,
        FONT_FAMILY,
        SIZE
    }

    public final Map<Property, Object> values = new EnumMap<>(Property.class);

    public void apply(View view) {
        if (!(view instanceof TextView)) return;
        TextView textView = (TextView) view;
        for (Map.Entry<Property, Object> entry : values.entrySet()) {
            switch (entry.getKey()) {
                case COLOR:
                    textView.setTextColor((Integer) entry.getValue());
                    break;
                case FONT_FAMILY:
                    textView.setTypeface((Typeface) entry.getValue());
                    break;
                case SIZE:
                    textView.setTextSize((Float) entry.getValue());
                    break;
            }
        }
    }
}
