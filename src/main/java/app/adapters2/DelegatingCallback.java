/*
 * Adapts one object to five callback interfaces by forwarding each callback to one fixed static or
 * instance call, with the three stored objects as its leading arguments. The kind field picks the
 * target only in invoke, which has three analytics branches, and in onImageSaved, which has two
 * upload branches; apply, then and execute ignore kind. The stored objects are cast only when a
 * callback runs, so each instance has to be built with objects that match the interface it will be
 * used through and, where it applies, its kind.
 */
package app.adapters2;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.analytics.AnalyticsCollector;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.firestore.util.Function;
import com.google.firebase.storage.StorageReference;
import com.alravio.withu.model.Content;
import com.alravio.withu.services.Uploader;
import com.alravio.withu.workers.UploadWorker;

import runtime.Checks;
import app.media.ImageSaveListener;

import java.io.File;
import java.util.concurrent.Executor;

public final class DelegatingCallback
    implements SynchronizationGuard.CriticalSection,
        ListenerSet.Event,
        Function,
        ImageSaveListener,
        Continuation {
  // Selects which wrapped call this instance performs
  public final int kind;
  /**
   * The three slots hold the arguments in the order each forwarded call expects; their types
   * differ by method and kind, as the casts below show.
   */
  public final Object first;
  public final Object second;
  public final Object third;

  public DelegatingCallback(Object first, Object second, Object third, int kind) {
    this.kind = kind;
    this.first = first;
    this.second = second;
    this.third = third;
  }

  @Override // com.google.android.exoplayer2.util.ListenerSet.Event
  public final void invoke(Object listener) {
    // Kinds 1 and 2 have their own branches; every other kind, 0 included, takes the load-event
    // branch. The listener handed in by the caller always goes last.
    switch (this.kind) {
      case 1:
        AnalyticsCollector.Y((AnalyticsListener.EventTime) this.first, (Format) this.second,
                (DecoderReuseEvaluation) this.third, (AnalyticsListener) listener);
        return;
      case 2:
        AnalyticsCollector.I((AnalyticsListener.EventTime) this.first, (TrackGroupArray) this.second,
                (TrackSelectionArray) this.third, (AnalyticsListener) listener);
        return;
      default:
        AnalyticsCollector.m((AnalyticsListener.EventTime) this.first, (LoadEventInfo) this.second,
                (MediaLoadData) this.third, (AnalyticsListener) listener);
    }
  }

  @Override // com.google.firebase.firestore.util.Function
  public final Object apply(Object transaction) {
    // Puts the incoming transaction after the stored instance, executor and transaction function;
    // kind is not consulted.
    return FirebaseFirestore.c((FirebaseFirestore) this.first, (Executor) this.second,
            (Transaction.Function) this.third, (com.google.firebase.firestore.core.Transaction) transaction);
  }

  @Override // app.media.ImageSaveListener
  public final void onImageSaved(byte[] bytes, File file) {
    // Kind 5 forwards to an Uploader and any other kind to an UploadWorker. Both pass the saved
    // file before the bytes, the reverse of this callback's own parameter order.
    switch (this.kind) {
      case 5:
        Uploader uploader = (Uploader) this.first;
        String imageFilePath = (String) this.second;
        Content cItem = (Content) this.third;
        Uploader.Companion companion = Uploader.Companion;
        Checks.checkNotNullParameter(uploader, "this$0");
        Checks.checkNotNullParameter(imageFilePath, "$imageFilePath");
        Checks.checkNotNullParameter(cItem, "$cItem");
        uploader.uploadImageBytes(file, bytes, imageFilePath, cItem);
        break;
      default:
        UploadWorker uploadWorker = (UploadWorker) this.first;
        String filePath = (String) this.second;
        Content content = (Content) this.third;
        UploadWorker.Companion workerCompanion = UploadWorker.Companion;
        Checks.checkNotNullParameter(uploadWorker, "this$0");
        Checks.checkNotNullParameter(filePath, "$imageFilePath");
        Checks.checkNotNullParameter(content, "$cItem");
        uploadWorker.uploadImageBytes(file, bytes, filePath, content);
        break;
    }
  }

  @Override // com.google.android.gms.tasks.Continuation
  public final Object then(Task task) {
    UploadWorker uploadWorker = (UploadWorker) this.first;
    Content cItem = (Content) this.second;
    StorageReference storageReference = (StorageReference) this.third;
    UploadWorker.Companion companion = UploadWorker.Companion;
    Checks.checkNotNullParameter(uploadWorker, "this$0");
    Checks.checkNotNullParameter(cItem, "$cItem");
    Checks.checkNotNullParameter(storageReference, "$thumbRef");
    Checks.checkNotNullParameter(task, "task");
    // A failed task does not stop the chain: uploadVideo is called for the content item, and the
    // download-URL task of the stored reference is still returned as the continuation's result.
    if (!task.isSuccessful()) {
      uploadWorker.uploadVideo(cItem, "");
    }
    return storageReference.getDownloadUrl();
  }

  @Override // com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
  public final Object execute() {
    // Kind is ignored; the critical section yields whatever the scheduler call returns.
    return DefaultScheduler.b((DefaultScheduler) this.first, (TransportContext) this.second,
            (EventInternal) this.third);
  }
}
