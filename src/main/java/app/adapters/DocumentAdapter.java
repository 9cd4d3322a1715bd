/*
 * Displays a chat's shared documents in a RecyclerView, with date header rows between them.
 * getItemViewType maps each Content's CType to a view type, onCreateViewHolder inflates a date row
 * for type 1 and a document row for every other type, and onBindViewHolder fills the row. A
 * document row takes one of three paths. A local upload shows its size on disk. A copy already
 * saved in the sent-documents folder opens after a storage permission request. Otherwise the size
 * comes from Firebase Storage metadata, and a download button hands the item to
 * DownloadClickListener. The items and selectedItems fields point at the caller's own lists, so
 * selection highlighting follows whatever the caller puts in selectedItems.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.alravio.withu.R;
import com.alravio.withu.helper.CircularProgressBar;
import com.alravio.withu.model.Content;
import com.alravio.withu.modules.customviews.CustomTextView;
import com.alravio.withu.services.Downloader;
import app.chat.ChatFragment;
import app.emoticon.MediaFiles;
import app.handlers.DocumentListener;
import app.permissions.PermissionResultHandler;
import dates.DateUtils2;
import app.layout.ViewInflater;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * The constructor replaces this initial list with the caller's list, which may be null;
     * getItemCount and getItemId treat null as empty.
     */
    public List<Content> items = new ArrayList<>();
    /**
     * A row whose item is in this list gets the selected_chat background, and while the list is
     * non-empty, tapping a downloaded document does nothing.
     */
    public List<Content> selectedItems = new ArrayList<>();
    /**
     * The open-file click casts this to ChatFragment; a listener of any other type makes that cast
     * throw inside the click's try block, and the file is not opened.
     */
    public DocumentListener listener;
    /**
     * Read once, at construction; the metadata success callback only shows the size and download
     * button when this is non-null.
     */
    public FirebaseUser currentUser;

    public DocumentAdapter(List<Content> contents, List<Content> selectedContents,
                           Context context, DocumentListener eventListener) {
        this.items = contents;
        this.selectedItems = selectedContents;
        this.context = context;
        this.listener = eventListener;
        this.currentUser = FirebaseAuth.getInstance().getCurrentUser();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 comes only from CType 12 in getItemViewType; every other type, including 3
        // for CType 15 and 19, gets a document row.
        if (viewType == 1) {
            View view = ViewInflater.inflate(parent, R.layout.chat_date_item, parent, false);
            return new DateHolder(view);
        } else {
            View view = ViewInflater.inflate(parent, R.layout.document_item, parent, false);
            return new DocumentHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // A null item binds nothing, so the recycled row keeps what it showed before.
        final Content content = items.get(position);
        if (content != null) {
            switch (content.getCType()) {
                // Date rows need only the header text formatted from the item's timestamp.
                case 12:
                    DateHolder dateHolder = (DateHolder) holder;
                    dateHolder.dateText.setText(DateUtils2.formatDateHeader(context, content.getTimestamp()));
                    break;
                case 13:
                case 14:
                    // The status is dereferenced directly, so document items must carry a non-null
                    // status. A pending item (case-insensitive) shows the ring: determinate at the
                    // stored percent, or spinning when progress is -1.
                    String status = content.getStatus();
                    if (status.equalsIgnoreCase("pending")) {
                        DocumentHolder pendingHolder = (DocumentHolder) holder;
                        pendingHolder.progressBar.setVisibility(View.VISIBLE);
                        if (content.getProgress() != -1) {
                            pendingHolder.progressBar.setIndeterminate(false);
                            pendingHolder.progressBar.setProgress(content.getProgress());
                        } else {
                            pendingHolder.progressBar.setIndeterminate(true);
                        }
                    } else if (!Downloader.utils.isQueued(content.getKey())) {
                        DocumentHolder pendingHolder = (DocumentHolder) holder;
                        pendingHolder.progressBar.setVisibility(View.GONE);
                    }
                    // The storage file name decides the path. With null, the name, icon and format
                    // are skipped. The marker "local_upload" means the content string is a local
                    // file path.
                    String fileName = MediaFiles.getStorageFileName(content.getContent());
                    if (fileName != null) {
                        boolean isLocalFile = fileName.equalsIgnoreCase("local_upload");
                        File file;
                        // For a local upload, the name and size come from the path itself. The
                        // size is set only if the file exists, and the row gets no click action
                        // and no download button.
                        if (isLocalFile) {
                            fileName = MediaFiles.getFileNameFromPath(content.getContent());
                            file = new File(content.getContent());
                            if (file.exists()) {
                                ((DocumentHolder) holder).fileSize.setText(MediaFiles.formatFileSize(file.length()));
                            }
                            ((DocumentHolder) holder).container.setOnClickListener(null);
                            ((DocumentHolder) holder).downloadButton.setVisibility(View.GONE);
                        } else {
                            // Looks for an already-downloaded copy in the sent-documents media
                            // folder. A file whose download is still queued counts as not yet
                            // available.
                            file = MediaFiles.getMediaFile("media_type_document_sent", fileName);
                            if (file != null && file.exists() && !Downloader.utils.isQueued(content.getKey())) {
                                // Shows the saved file's own name in place of the storage name.
                                fileName = MediaFiles.getFileNameFromPath(file.getAbsolutePath());
                                ((DocumentHolder) holder).fileSize.setText(MediaFiles.formatFileSize(file.length()));
                                ((DocumentHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Opening is blocked while any item is selected, and while
                                        // a download for this key is queued, both checked again at
                                        // tap time.
                                        if ((selectedItems == null || selectedItems.isEmpty()) && !Downloader.utils.isQueued(content.getKey())) {
                                            try {
                                                if (listener != null) {
                                                    Fragment fragment = (ChatFragment) listener;
                                                    if (fragment.getActivity() != null
                                                            && !fragment.getActivity().isFinishing()
                                                            && file != null && file.exists()) {
                                                        // Requests WRITE_EXTERNAL_STORAGE and subscribes a
                                                        // PermissionResultHandler given the fragment, the
                                                        // file and the value 10.
                                                        new app.permissions.PermissionRequest(fragment)
                                                                .request("android.permission.WRITE_EXTERNAL_STORAGE")
                                                                .subscribe(new PermissionResultHandler(fragment, file, 10));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                                ((DocumentHolder) holder).downloadButton.setVisibility(View.GONE);
                                ((DocumentHolder) holder).progressBar.setVisibility(View.GONE);
                            } else {
                                ((DocumentHolder) holder).container.setOnClickListener(null);
                                // No usable local copy. If a download is queued, the button is
                                // hidden and the ring shows its progress, determinate or spinning
                                // as above.
                                if (Downloader.utils.isQueued(content.getKey())) {
                                    ((DocumentHolder) holder).downloadButton.setVisibility(View.GONE);
                                    if (content.getProgress() != -1) {
                                        ((DocumentHolder) holder).progressBar.setIndeterminate(false);
                                        ((DocumentHolder) holder).progressBar.setProgress(content.getProgress());
                                    } else {
                                        ((DocumentHolder) holder).progressBar.setIndeterminate(true);
                                    }
                                } else {
                                    // Not downloaded and not queued: the remote file size is
                                    // fetched from Firebase Storage metadata before the download
                                    // button is offered.
                                    try {
                                        StorageReference storageReference = MediaFiles.getStorageReferenceFromUrl(content.getContent());
                                        if (storageReference != null) {
                                            // Copied into a new local because the anonymous
                                            // callbacks can only read effectively final locals,
                                            // and fileName is reassigned above.
                                            String downloadName = fileName;
                                            storageReference.getMetadata()
                                                    .addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                                                        @Override
                                                        public void onSuccess(StorageMetadata storageMetadata) {
                                                            // The request completes later, when the holder may
                                                            // already show another item; isBoundTo drops the
                                                            // result in that case. Resetting the icon to
                                                            // downloadIcon undoes an error icon left by
                                                            // showDownloadError on an earlier bind.
                                                            if (currentUser != null && isBoundTo(holder, content)) {
                                                                ((DocumentHolder) holder).fileSize.setText(MediaFiles.formatFileSize(storageMetadata.getSizeBytes()));
                                                                ((DocumentHolder) holder).downloadButton.setImageDrawable(((DocumentHolder) holder).downloadIcon);
                                                                ((DocumentHolder) holder).downloadButton.setVisibility(View.VISIBLE);
                                                                ((DocumentHolder) holder).downloadButton.setOnClickListener(new DownloadClickListener(new DownloadClickListener.Captures(
                                                                        holder, content, downloadName, DocumentAdapter.this
                                                                )));
                                                            }
                                                        }
                                                    })
                                                    .addOnFailureListener(new OnFailureListener() {
                                                        @Override
                                                        public void onFailure(Exception e) {
                                                            // The same bound check applies on failure, so the
                                                            // error button lands only on this item's row.
                                                            if (isBoundTo(holder, content)) {
                                                                showDownloadError(holder);
                                                            }
                                                        }
                                                    });
                                        }
                                    } catch (Exception e) {
                                        // An exception while building the reference or starting
                                        // the request shows the error right away; this runs during
                                        // the bind, so no bound check is needed.
                                        showDownloadError(holder);
                                    }
                                }
                            }
                        }
                        ((DocumentHolder) holder).documentName.setText(fileName);
                        // The extension drives both the format label and the icon; an icon id of
                        // -1 falls back to icon_file_unknown.
                        String fileExt = MediaFiles.getFileExtension(fileName);
                        int iconResId = MediaFiles.getFileIconResId(fileExt);
                        ((DocumentHolder) holder).documentIcon.setBackgroundResource(iconResId != -1 ? iconResId : R.drawable.icon_file_unknown);
                        ((DocumentHolder) holder).documentFormat.setText(fileExt);
                    }
                    ((DocumentHolder) holder).timeText.setText(DateUtils2.formatTime(content.getTimestamp()));
                    // List.contains compares with equals on Content; both branches return, ending
                    // the bind.
                    if (selectedItems.contains(items.get(position))) {
                        ((DocumentHolder) holder).rootPanel.setBackgroundColor(context.getResources().getColor(R.color.selected_chat));
                        return;
                    } else {
                        ((DocumentHolder) holder).rootPanel.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                        return;
                    }
                // CTypes other than 12, 13 and 14 bind nothing.
                default:
                    return;
            }
        }
    }

    /**
     * True only while the holder still shows this exact Content instance: its adapter position is
     * valid, in range, and holds the same object (== rather than equals). For example, if the row
     * was recycled to position 7 for another item, items.get(7) != content and the result is
     * false.
     */
    private boolean isBoundTo(RecyclerView.ViewHolder holder, Content content) {
        int p = holder.getAdapterPosition();
        return p != RecyclerView.NO_POSITION && items != null && p < items.size() && items.get(p) == content;
    }

    /**
     * Turns the download button into an error marker: the system error icon, progress hidden, and
     * a tap that shows a document-not-found toast instead of downloading. A later metadata success
     * puts the downloadIcon back.
     */
    public final void showDownloadError(RecyclerView.ViewHolder holder) {
        DocumentHolder documentHolder = (DocumentHolder) holder;
        documentHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaHelpers.showResourceToast(context, R.string.document_not_found, context, 0);
            }
        });
        documentHolder.downloadButton.setImageResource(android.R.drawable.stat_notify_error);
        documentHolder.downloadButton.setVisibility(View.VISIBLE);
        documentHolder.progressBar.setVisibility(View.GONE);
    }

    /**
     * CType 12 maps to 1 (date), 13 and 14 map to 2 (document), 15 and 19 map to 3, and anything
     * else gets RecyclerView's default of 0.
     */
    @Override
    public int getItemViewType(int position) {
        switch (items.get(position).getCType()) {
            case 12:
                return 1;
            case 13:
            case 14:
                return 2;
            case 15:
            case 19:
                return 3;
            default:
                return super.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // The item timestamp serves as the id, so two items with the same timestamp get the same
        // id.
        return items == null ? 0L : items.get(position).getTimestamp();
    }

    /**
     * Looks up the document row's views once per inflated row.
     */
    public static class DocumentHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootPanel;
        public CustomTextView timeText;
        public AppCompatImageView documentIcon;
        public CustomTextView documentName;
        public CustomTextView documentFormat;
        public FloatingActionButton downloadButton;
        public CircularProgressBar progressBar;
        public CustomTextView fileSize;
        public LinearLayoutCompat container;
        public Drawable downloadIcon;

        public DocumentHolder(View itemView) {
            super(itemView);
            this.rootPanel = (RelativeLayout) itemView.findViewById(R.id.root_panel);
            this.timeText = (CustomTextView) itemView.findViewById(R.id.time_text);
            this.documentIcon = (AppCompatImageView) itemView.findViewById(R.id.document_icon);
            this.documentName = (CustomTextView) itemView.findViewById(R.id.documents_name);
            this.documentFormat = (CustomTextView) itemView.findViewById(R.id.document_format);
            this.downloadButton = (FloatingActionButton) itemView.findViewById(R.id.download_btn);
            // The drawable the layout gives the button is saved so binds can restore it after
            // showDownloadError swaps in the error icon.
            this.downloadIcon = this.downloadButton.getDrawable();
            this.progressBar = (CircularProgressBar) itemView.findViewById(R.id.progress_download);
            this.fileSize = (CustomTextView) itemView.findViewById(R.id.file_size_tv);
            this.container = (LinearLayoutCompat) itemView.findViewById(R.id.document_container);
        }
    }

    public static class DateHolder extends RecyclerView.ViewHolder {
        public CustomTextView dateText;

        public DateHolder(View itemView) {
            super(itemView);
            this.dateText = (CustomTextView) itemView.findViewById(R.id.tv_date);
        }
    }
}
