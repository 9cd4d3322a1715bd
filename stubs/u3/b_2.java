/*
 * Stands in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (JitPack only, not served here)
 * under the R8 name the first commit uses: a RecyclerView adapter that inflates one item layout
 * and hands each item to a(holder, item) (the library's convert). b_3 is its item-click listener
 * type, which the first commit only names.
 */
package u3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class b_2 extends RecyclerView.Adapter<d_2> {
    public interface b_3 {
    }

    private final int layoutResId;
    private final List<Object> data;

    @SuppressWarnings("unchecked")
    public b_2(int layoutResId, List<?> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<>() : (List<Object>) data;
    }

    /** Binds one item to its holder (the library's convert). */
    public abstract void a(d_2 holder, Object item);

    public List<Object> getData() {
        return data;
    }

    @Override
    public d_2 onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new d_2(view);
    }

    @Override
    public void onBindViewHolder(d_2 holder, int position) {
        a(holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
