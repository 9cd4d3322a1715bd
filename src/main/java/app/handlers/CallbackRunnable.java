/*
 * Packs an action tag and three untyped values into one Runnable; run() casts the values back
 * according to the tag and acts on them. Tags 0 and 1 send SQL text and arguments to a
 * TransactionHandle's QueryCallback. Tags 2 to 6 forward their values to static media and
 * Firestore helpers. Tags 7 and 8 update the notepad's font size or line spacing label in two
 * steps, with 7 posting an 8 onto a container view. Every other tag reports a Throwable to a
 * network Callback.
 */
package app.handlers;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.LoadBundleTask;
import com.google.firebase.firestore.bundle.BundleReader;
import com.google.firebase.firestore.core.AsyncEventListener;
import com.google.firebase.firestore.core.FirestoreClient;
import com.google.firebase.firestore.util.AsyncQueue;
import com.alravio.withu.modules.customviews.CustomTextView;
import com.alravio.withu.ui.activities.NotepadActivity;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import runtime.Checks;
import kotlin.jvm.internal.Ref;
import app.editor.StyleType;
import res.ResourceIds;
import sql.Query;
import network.Callback;
import network.ExecutorCallAdapter;

public final class CallbackRunnable implements Runnable {
    // Selects which action run() performs.
    public final int tag;
    /**
     * The types of data1 to data3 depend on tag and are checked only by the casts in run(), so
     * values in the wrong order fail with ClassCastException when the runnable runs, not when it
     * is built.
     */
    public final Object data1;
    public final Object data2;
    public final Object data3;

    /**
     * The tag is the last argument; case 7 builds new CallbackRunnable(type, activity, value, 8)
     * so the three values line up with case 8's casts.
     */
    public CallbackRunnable(Object data1, Object data2, Object data3, int tag) {
        this.tag = tag;
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
    }

    @Override
    public final void run() {
        switch (tag) {
            case 0:
                // Tag 0 takes the SQL from a Query and its arguments from QueryArgs, whereas tag 1
                // receives both already unpacked.
                TransactionHandle transactionHandle = (TransactionHandle) data1;
                Query query = (Query) data2;
                QueryArgs queryArgs = (QueryArgs) data3;
                transactionHandle.db.onQuery(query.getSql(), queryArgs.args);
                break;
            case 1:
                TransactionHandle transactionHandle1 = (TransactionHandle) data1;
                String sql = (String) data2;
                List<Object> items = (List<Object>) data3;
                transactionHandle1.db.onQuery(sql, items);
                break;
            case 2:
                // Tags 2 to 6 pass the three values straight through in the same order; all of
                // their work happens in the called method.
                AudioRendererEventListener.EventDispatcher.e((AudioRendererEventListener.EventDispatcher) data1,
                        (Format) data2, (DecoderReuseEvaluation) data3);
                break;
            case 3:
                DrmSessionEventListener.EventDispatcher.e((DrmSessionEventListener.EventDispatcher) data1,
                        (DrmSessionEventListener) data2, (Exception) data3);
                break;
            case 4:
                AsyncEventListener.a((AsyncEventListener) data1, data2, (FirebaseFirestoreException) data3);
                break;
            case 5:
                FirestoreClient.q((FirestoreClient) data1, (BundleReader) data2, (LoadBundleTask) data3);
                break;
            case 6:
                AsyncQueue.e((Callable) data1,
                        (Executor) data2, (TaskCompletionSource) data3);
                break;
            case 7: {
                StyleType type = (StyleType) data1;
                NotepadActivity notepadActivity = (NotepadActivity) data2;
                Ref.ObjectRef holder = (Ref.ObjectRef) data3;
                Checks.checkNotNullParameter(notepadActivity, "this$0");
                Checks.checkNotNullParameter(holder, "$mVal");

                // A null type ends the branch here, since switching on a null enum throws
                // NullPointerException; types other than SIZE and LINE_HEIGHT also do nothing.
                if (type != null) {
                    switch (type) {
                        case SIZE:
                            // The holder's element must already be a String; it is read now and
                            // handed to the posted runnable, so later changes to the holder do not
                            // reach the label.
                            String value = (String) holder.element;
                            LinearLayoutCompat linearLayoutCompat = (LinearLayoutCompat) notepadActivity.findCachedView(ResourceIds.fl_container);
                            Checks.checkNotNull(linearLayoutCompat);
                            // Posting to the container view defers the label update to the view's
                            // message queue on the UI thread instead of running it inline.
                            linearLayoutCompat.post(new CallbackRunnable(StyleType.SIZE, notepadActivity, value, 8));
                            break;
                        case LINE_HEIGHT:
                            value = (String) holder.element;
                            linearLayoutCompat = (LinearLayoutCompat) notepadActivity.findCachedView(ResourceIds.fl_container);
                            Checks.checkNotNull(linearLayoutCompat);
                            linearLayoutCompat.post(new CallbackRunnable(StyleType.LINE_HEIGHT, notepadActivity, value, 8));
                            break;
                    }
                }
                break;
            }
            case 8: {
                StyleType type = (StyleType) data1;
                NotepadActivity notepadActivity = (NotepadActivity) data2;
                String s = (String) data3;
                Checks.checkNotNullParameter(type, "$type");
                Checks.checkNotNullParameter(notepadActivity, "this$0");
                Checks.checkNotNullParameter(s, "$value");

                // Tag 8 writes the string as-is into the font size label for SIZE or the font
                // spacing label for LINE_HEIGHT; any other type leaves both unchanged.
                switch (type) {
                    case SIZE:
                        CustomTextView tvFontSize = (CustomTextView) notepadActivity.findCachedView(ResourceIds.tv_font_size);
                        Checks.checkNotNull(tvFontSize);
                        tvFontSize.setText(s);
                        break;
                    case LINE_HEIGHT:
                        CustomTextView tvFontSpacing = (CustomTextView) notepadActivity.findCachedView(ResourceIds.tv_font_spacing);
                        Checks.checkNotNull(tvFontSpacing);
                        tvFontSpacing.setText(s);
                        break;
                }
                break;
            }
            default: {
                // Any tag outside 0 to 8 lands here, and the failure is reported against the
                // forwarding callback's outer call, not the callback itself.
                ExecutorCallAdapter.ExecutorCall.ForwardingCallback callback =
                        (ExecutorCallAdapter.ExecutorCall.ForwardingCallback) data1;
                Callback target = (Callback) data2;
                Throwable throwable = (Throwable) data3;
                target.onFailure(callback.outer, throwable);
                break;
            }
        }
    }
}
