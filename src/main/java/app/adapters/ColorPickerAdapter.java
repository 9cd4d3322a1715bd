/*
 * Shows a fixed palette of twelve colours as tinted swatches and reports the tapped colour to a
 * listener. The constructor resolves each colour resource to an ARGB int once. onCreateViewHolder
 * inflates a swatch row, and onBindViewHolder tints it with the colour at its position. Each row's
 * click handler looks the colour up again by adapter position. The listener field is set from
 * outside and may be left null.
 */
package app.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import com.alravio.withu.R;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerAdapter extends RecyclerView.Adapter {

    /**
     * Resolved colour ints in display order; position n in the list is swatch n, so reordering the
     * adds in the constructor reorders the palette.
     */
    public List<Integer> colors;
    public LayoutInflater inflater;
    public OnColorSelectedListener listener;

    public ColorPickerAdapter(Context context) {
        List<Integer> colours = new ArrayList<>();
        colours.add(ContextCompat.getColor(context, R.color.blue_color_picker));
        colours.add(ContextCompat.getColor(context, R.color.brown_color_picker));
        colours.add(ContextCompat.getColor(context, R.color.green_color_picker));
        colours.add(ContextCompat.getColor(context, R.color.orange_color_picker));
        colours.add(ContextCompat.getColor(context, R.color.red_color_picker));
        colours.add(ContextCompat.getColor(context, R.color.Black));
        colours.add(ContextCompat.getColor(context, R.color.red_orange_color_picker));
        colours.add(ContextCompat.getColor(context, R.color.sky_blue_color_picker));
        colours.add(ContextCompat.getColor(context, R.color.violet_color_picker));
        colours.add(ContextCompat.getColor(context, R.color.white));
        colours.add(ContextCompat.getColor(context, R.color.yellow_color_picker));
        colours.add(ContextCompat.getColor(context, R.color.yellow_green_color_picker));
        inflater = LayoutInflater.from(context);
        this.colors = colours;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    /**
     * The cast holds because onCreateViewHolder only creates ColorViewHolder instances;
     * ColorStateList.valueOf tints every view state with the same colour.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ColorViewHolder) holder).swatch.setBackgroundTintList(ColorStateList.valueOf(colors.get(position)));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.color_picker_item_list, parent, false);
        return new ColorViewHolder(layout);
    }

    /**
     * Inner rather than static so the click handler can read the adapter's colors and listener
     * fields directly.
     */
    public class ColorViewHolder extends RecyclerView.ViewHolder {
        public View swatch;

        public ColorViewHolder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.color_picker_view);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, taps are ignored.
                    if (listener != null) {
                        listener.onColorSelected(colors.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
