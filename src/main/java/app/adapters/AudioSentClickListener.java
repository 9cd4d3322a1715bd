/*
 * Downloads the file of a sent document when clicked, hiding the right-side document row's action
 * button, showing its progress bar and passing the work to ChatAdapter.saveDownload as
 * "media_type_document_sent".
 */
package app.adapters;

import android.view.View;
import android.widget.Toast;

import network.NetworkMonitor;

import com.alravio.withu.R;

public class AudioSentClickListener implements View.OnClickListener {

  public final DocumentSentHolder holder;

  public AudioSentClickListener(final DocumentSentHolder documentSentHolder) {
    this.holder = documentSentHolder;
  }

  @Override
  public void onClick(View view) {
    // Without a connection nothing in the row changes; only the check-internet toast is shown.
    if (NetworkMonitor.getInstance().isConnected()) {
      ((ChatAdapter.RightDocumentViewHolder) holder.viewHolder).actionButton.setVisibility(View.GONE);
      ((ChatAdapter.RightDocumentViewHolder) holder.viewHolder).downloadProgress.setVisibility(View.VISIBLE);
      ChatAdapter.saveDownload(holder.adapter, holder.content.getKey(), "media_type_document_sent",
          holder.fileName, holder.content.getContent());
    } else {
      AppUtils.showResourceToast(holder.adapter.context, R.string.check_internet,
          holder.adapter.context, Toast.LENGTH_SHORT);
    }
  }
}
