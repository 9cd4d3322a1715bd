package com.alravio.withu.modules.drawing;

import android.graphics.Typeface;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

/**
 * Style of a text added over the picture: colour, font, size.
 */
public class TextStyleBuilder {

    public enum TextStyle {
        COLOR,
        FONT_FAMILY,
        SIZE
    }

    public final Map<TextStyle, Object> values = new EnumMap<>(TextStyle.class);

    public void applyStyle(TextView textView) {
        for (Map.Entry<TextStyle, Object> entry : values.entrySet()) {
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
