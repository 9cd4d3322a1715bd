/*
 * Adds no state: the constructor passes the adapter, row, message and file name straight on to
 * ChatDownloadCaptures unchanged.
 */
package app.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.alravio.withu.model.Content;

/** Captures for VideoClickListener; viewHolder must be a ChatAdapter.LeftVideoViewHolder. */
public class VideoHolder extends ChatDownloadCaptures {

    public VideoHolder(ChatAdapter adapter, RecyclerView.ViewHolder viewHolder, Content content, String fileName) {
        super(adapter, viewHolder, content, fileName);
    }
}
