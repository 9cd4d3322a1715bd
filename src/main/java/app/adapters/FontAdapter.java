/*
 * Shows a list of font asset paths as rows whose sample text is drawn in that font.
 * onCreateViewHolder inflates font_text_item into a FontViewHolder, and onBindViewHolder loads the
 * Typeface from the app's assets on every bind, using the stored context. The adapter holds the
 * caller's list itself, and a null list counts as empty.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.alravio.withu.R;

import app.layout.ViewInflater;

import java.util.ArrayList;
import java.util.List;

public class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<String> fontPaths = new ArrayList<>();
    public Context context;

    public FontAdapter(List<String> data, Context mContext) {
        context = mContext;
        fontPaths = data;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows nothing instead of failing.
        return fontPaths == null ? 0 : fontPaths.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A null path keeps whatever typeface the recycled holder had from an earlier bind.
        String path = fontPaths.get(position);
        if(path != null) {
            // The typeface is created from assets again on each bind, with nothing cached between
            // rows.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), path);
            if(typeface != null)
                ((FontViewHolder) holder).sampleText.setTypeface(typeface);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.font_text_item, parent, false);
        return new FontViewHolder(view);
    }

    public static class FontViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView sampleText;

        public FontViewHolder(@NonNull View itemView) {
            super(itemView);
            sampleText = itemView.findViewById(R.id.tv_sample);
        }
    }
}
