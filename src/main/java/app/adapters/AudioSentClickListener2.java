/*
 * Downloads a sent audio message when clicked, hiding the right-side audio row's download button,
 * showing its progress bar and passing the message key, file name and content to
 * ChatAdapter.saveDownload.
 */
package app.adapters;

import android.view.View;
import android.widget.Toast;

import network.NetworkMonitor;

import com.alravio.withu.R;

public class AudioSentClickListener2 implements View.OnClickListener {

  public final AudioSentHolder holder;

  public AudioSentClickListener2(final AudioSentHolder audioSentHolder) {
    this.holder = audioSentHolder;
  }

  @Override
  public void onClick(View view) {
    // Offline, the buttons keep their state and the user only gets the check-internet toast.
    if (NetworkMonitor.getInstance().isConnected()) {
      ((ChatAdapter.RightAudioViewHolder) holder.viewHolder).downloadButton.setVisibility(View.GONE);
      ((ChatAdapter.RightAudioViewHolder) holder.viewHolder).downloadProgress.setVisibility(View.VISIBLE);
      ChatAdapter.saveDownload(holder.adapter, holder.content.getKey(), "media_type_audio_sent",
          holder.fileName, holder.content.getContent());
    } else {
      AppUtils.showResourceToast(holder.adapter.context, R.string.check_internet,
          holder.adapter.context, Toast.LENGTH_SHORT);
    }
  }
}
