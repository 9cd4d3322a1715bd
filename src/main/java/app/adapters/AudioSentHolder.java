/*
 * Adds no state of its own: the constructor passes the adapter, row, message and file name on to
 * ChatDownloadCaptures unchanged.
 */
package app.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.alravio.withu.model.Content;

/** Captures for AudioSentClickListener2; viewHolder must be a ChatAdapter.RightAudioViewHolder. */
public class AudioSentHolder extends ChatDownloadCaptures {

    public AudioSentHolder(ChatAdapter adapter, RecyclerView.ViewHolder viewHolder, Content content, String fileName) {
        super(adapter, viewHolder, content, fileName);
    }
}
