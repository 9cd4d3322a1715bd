package app.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.alravio.withu.model.Content;

/**
 * Values fixed at bind time for a ChatAdapter row's download tap: the adapter, the row, its
 * message and the local file name the download is saved under.
 */
public class ChatDownloadCaptures {

    public final ChatAdapter adapter;
    public final RecyclerView.ViewHolder viewHolder;
    public final Content content;
    public final String fileName;

    public ChatDownloadCaptures(ChatAdapter adapter, RecyclerView.ViewHolder viewHolder, Content content, String fileName) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
        this.content = content;
        this.fileName = fileName;
    }
}
