/*
 * Downloads a received document when clicked, hiding the left-side document row's action button,
 * showing its progress bar and passing the message key, file name and content to
 * ChatAdapter.saveDownload.
 */
package app.adapters;

import android.view.View;
import android.widget.Toast;

import network.NetworkMonitor;

import com.alravio.withu.R;

public class DocumentClickListener implements View.OnClickListener {

  public final DocumentHolder holder;

  public DocumentClickListener(final DocumentHolder documentHolder) {
    this.holder = documentHolder;
  }

  @Override
  public void onClick(View view) {
    // Offline, the row keeps its buttons and only the check-internet toast appears.
    if (NetworkMonitor.getInstance().isConnected()) {
      ((ChatAdapter.LeftDocumentViewHolder) holder.viewHolder).actionButton.setVisibility(View.GONE);
      ((ChatAdapter.LeftDocumentViewHolder) holder.viewHolder).downloadProgress.setVisibility(View.VISIBLE);
      ChatAdapter.saveDownload(holder.adapter, holder.content.getKey(),
          "media_type_document", holder.fileName, holder.content.getContent());
    } else {
      AppUtils.showResourceToast(holder.adapter.context, R.string.check_internet,
          holder.adapter.context, Toast.LENGTH_SHORT);
    }
  }
}
