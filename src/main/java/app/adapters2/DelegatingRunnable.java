/*
 * Packages one of four fixed calls as a Runnable so it can be posted or executed later, with four
 * stored objects as its arguments in order. The kind field chooses the call only when run
 * executes, and the objects are cast only then, so a mismatch between kind and stored types fails
 * at run time with a ClassCastException rather than at construction.
 */
package app.adapters2;

import android.content.Context;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.core.FirestoreClient;

public final class DelegatingRunnable
    implements Runnable {
  // Selects which wrapped call this instance performs
  public final int kind;
  /**
   * Argument slots for the call chosen by kind; each branch casts them to different types.
   */
  public final Object first;
  public final Object second;
  public final Object third;
  public final Object fourth;

  public DelegatingRunnable(Object first, Object second, Object third, Object fourth, int kind) {
    this.kind = kind;
    this.first = first;
    this.second = second;
    this.third = third;
    this.fourth = fourth;
  }

  @Override // java.lang.Runnable
  public final void run() {
    // Kinds 0, 1 and 2 have their own branches; any other kind runs the Firestore client call,
    // which receives the stored task source, context and settings.
    switch (this.kind) {
      case 0:
        DefaultScheduler.a((DefaultScheduler) this.first, (TransportContext) this.second,
                (TransportScheduleCallback) this.third, (EventInternal) this.fourth);
        return;
      case 1:
        MediaSourceEventListener.EventDispatcher.a((MediaSourceEventListener.EventDispatcher) this.first,
                (MediaSourceEventListener) this.second, (MediaSource.MediaPeriodId) this.third,
                (MediaLoadData) this.fourth);
        return;
      case 2:
        MediaSourceEventListener.EventDispatcher.f((MediaSourceEventListener.EventDispatcher) this.first,
                (MediaSourceEventListener) this.second, (LoadEventInfo) this.third, (MediaLoadData) this.fourth);
        return;
      default:
        FirestoreClient.e((FirestoreClient) this.first, (TaskCompletionSource) this.second,
                (Context) this.third, (FirebaseFirestoreSettings) this.fourth);
        return;
    }
  }
}
