/*
 * Stands in for BaseRecyclerViewAdapterHelper's BaseViewHolder (JitPack only, not served here)
 * under the R8 name the first commit uses: a(id) finds a view of the item (the library's getView),
 * caching what it found.
 */
package u3;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class d_2 extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public d_2(View itemView) {
        super(itemView);
    }

    public View a(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }
}
