package fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * The notepad's font size / line height chooser shown in the panel under the editor. The argument
 * "type" picks the list: 0 font sizes (CSS pixels), 1 line heights (multiples of the font size).
 * A tap on a value hands it to listener.
 */
public class TextSizeFragment extends Fragment {

    public interface OnSizeSelectedListener {
        void onSizeSelected(String value);
    }

    public static final String[] FONT_SIZES = {"12", "14", "16", "18", "20", "22", "24", "28", "32", "36"};
    public static final String[] LINE_HEIGHTS = {"1.0", "1.2", "1.5", "1.8", "2.0", "2.5", "3.0"};

    public OnSizeSelectedListener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int type = getArguments() != null ? getArguments().getInt("type", 0) : 0;
        String[] values = type == 1 ? LINE_HEIGHTS : FONT_SIZES;
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());

        ScrollView scrollView = new ScrollView(inflater.getContext());
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (final String value : values) {
            TextView item = new TextView(inflater.getContext());
            item.setText(value);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            // Font sizes are shown in their own size so the list previews them.
            if (type != 1) {
                item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(value));
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSizeSelected(value);
                    }
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return scrollView;
    }
}
