/*
 * Downloads a received video when clicked, hiding the left-side video row's play button, showing
 * its progress layout and passing the message key, file name and content to
 * ChatAdapter.saveDownload.
 */
package app.adapters;

import android.view.View;
import android.widget.Toast;

import network.NetworkMonitor;

import com.alravio.withu.R;

public class VideoClickListener implements View.OnClickListener {

  public final VideoHolder holder;

  public VideoClickListener(final VideoHolder videoHolder) {
    this.holder = videoHolder;
  }

  @Override
  public void onClick(View view) {
    // Offline, the play button stays visible and only the check-internet toast is shown.
    if (NetworkMonitor.getInstance().isConnected()) {
      ((ChatAdapter.LeftVideoViewHolder) holder.viewHolder).playButton.setVisibility(View.GONE);
      ((ChatAdapter.LeftVideoViewHolder) holder.viewHolder).progressLayout.setVisibility(View.VISIBLE);
      ChatAdapter.saveDownload(holder.adapter, holder.content.getKey(), "media_type_video",
          holder.fileName, holder.content.getContent());
    } else {
      AppUtils.showResourceToast(holder.adapter.context, R.string.check_internet,
          holder.adapter.context, Toast.LENGTH_SHORT);
    }
  }
}
