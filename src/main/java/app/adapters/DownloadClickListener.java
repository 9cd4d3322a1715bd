/*
 * Starts a document download when a row's download button is tapped. With a connection, it swaps
 * the button for the progress ring, stores a Download for the item in DataStore, and starts the
 * downloader. Offline, it shows a check-internet toast. Captures bundles the row, item, display
 * name and adapter the click needs.
 */
package app.adapters;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alravio.withu.R;
import com.alravio.withu.application.WITHU;
import com.alravio.withu.model.Content;
import com.alravio.withu.model.Download;

import network.NetworkMonitor;
import app.store.DataStore;

public class DownloadClickListener implements View.OnClickListener {

    public final Captures captures;

    public DownloadClickListener(Captures captures) {
        this.captures = captures;
    }

    @Override
    public void onClick(View v) {
        // The connection is checked at tap time, not at bind time.
        if (NetworkMonitor.getInstance().isConnected()) {
            captures.holder.downloadButton.setVisibility(View.GONE);
            captures.holder.progressBar.setVisibility(View.VISIBLE);
            // The item's content string becomes the download URL, and the type is fixed to the
            // sent-documents folder that DocumentAdapter searches for saved copies.
            String content = captures.content.getContent();
            String fileName = captures.fileName;
            String key = captures.content.getKey();
            String mediaType = "media_type_document_sent";

            // Start Download
            Download download = new Download();
            download.setUrl(content);
            download.setKey(key);
            download.setName(fileName);
            download.setType(mediaType);
            DataStore.getInstance().saveDownload(download);
            WITHU.startDownloader();

        }
        else {
            Context context = captures.adapter.context;
            MediaHelpers.showResourceToast(context, R.string.check_internet, context, 0);
        }
    }

    public static class Captures {
        public final DocumentAdapter adapter;
        public final DocumentAdapter.DocumentHolder holder;
        public final Content content;
        public final String fileName;

        public Captures(RecyclerView.ViewHolder holder, Content content, String fileName, DocumentAdapter adapter) {
            // The cast requires a document row; any other holder type throws here.
            this.holder = (DocumentAdapter.DocumentHolder) holder;
            this.content = content;
            this.fileName = fileName;
            this.adapter = adapter;
        }
    }
}
