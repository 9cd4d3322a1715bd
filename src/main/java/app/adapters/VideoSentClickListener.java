/*
 * Downloads a sent video when clicked, hiding the right-side video row's play button, showing its
 * progress layout and passing the message key, file name and content to ChatAdapter.saveDownload.
 */
package app.adapters;

import android.view.View;
import android.widget.Toast;

import network.NetworkMonitor;

import com.alravio.withu.R;

public class VideoSentClickListener implements View.OnClickListener {

  public final VideoSentHolder holder;

  public VideoSentClickListener(final VideoSentHolder videoSentHolder) {
    this.holder = videoSentHolder;
  }

  @Override
  public void onClick(View view) {
    // Without a connection the row is left as is and the user only sees the check-internet toast.
    if (NetworkMonitor.getInstance().isConnected()) {
      ((ChatAdapter.RightVideoViewHolder) holder.viewHolder).playButton.setVisibility(View.GONE);
      ((ChatAdapter.RightVideoViewHolder) holder.viewHolder).progressLayout.setVisibility(View.VISIBLE);
      ChatAdapter.saveDownload(holder.adapter, holder.content.getKey(), "media_type_video_sent",
          holder.fileName, holder.content.getContent());
    } else {
      AppUtils.showResourceToast(holder.adapter.context, R.string.check_internet,
          holder.adapter.context, Toast.LENGTH_SHORT);
    }
  }
}
