/*
 * Adds no state of its own: the constructor passes the adapter, row, message and file name on to
 * ChatDownloadCaptures unchanged.
 */
package app.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.alravio.withu.model.Content;

/** Captures for DocumentClickListener; viewHolder must be a ChatAdapter.LeftDocumentViewHolder. */
public class DocumentHolder extends ChatDownloadCaptures {

    public DocumentHolder(ChatAdapter adapter, RecyclerView.ViewHolder viewHolder, Content content, String fileName) {
        super(adapter, viewHolder, content, fileName);
    }
}
