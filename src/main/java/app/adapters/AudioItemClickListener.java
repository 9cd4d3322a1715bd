/*
 * Downloads a received audio message when its view is clicked, swapping the row's download button
 * for a progress indicator and handing the message key, file name and content to
 * ChatAdapter.saveDownload.
 */
package app.adapters;

import android.view.View;
import android.widget.Toast;

import network.NetworkMonitor;

import com.alravio.withu.R;

public class AudioItemClickListener implements View.OnClickListener {

  public final AudioItemHolder holder;

  public AudioItemClickListener(final AudioItemHolder audioItemHolder) {
    this.holder = audioItemHolder;
  }

  @Override
  public void onClick(View view) {
    // Connectivity is checked first; offline, the row is left unchanged and the user only sees the
    // check-internet toast.
    if (NetworkMonitor.getInstance().isConnected()) {
      ((ChatAdapter.LeftAudioViewHolder) holder.viewHolder).downloadButton.setVisibility(View.GONE);
      ((ChatAdapter.LeftAudioViewHolder) holder.viewHolder).downloadProgress.setVisibility(View.VISIBLE);
      ChatAdapter.saveDownload(holder.adapter, holder.content.getKey(), "media_type_audio",
          holder.fileName, holder.content.getContent());
    } else {
      AppUtils.showResourceToast(holder.adapter.context, R.string.check_internet,
          holder.adapter.context, Toast.LENGTH_SHORT);
    }
  }
}
