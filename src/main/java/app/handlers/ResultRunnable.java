/*
 * Runs one of several deferred actions chosen by tag over three untyped values, like
 * CallbackRunnable. Tag 0 sends a Query's SQL and QueryArgs to a QueryCallback. Tags 1 to 6
 * forward their values to static media, App Check, Firestore and AsyncQueue helpers. Tag 7 turns
 * an "rgb(r, g, b)" string into a hex color for the notepad's text or background color. Any other
 * tag hands a network Response to a Callback unless the call was canceled.
 */
package app.handlers;

import android.graphics.Color;
import android.widget.ImageView;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.appcheck.safetynet.internal.SafetyNetAppCheckProvider;
import com.google.firebase.firestore.core.FirestoreClient;
import com.google.firebase.firestore.util.AsyncQueue;
import com.alravio.withu.ui.activities.NotepadActivity;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import runtime.Checks;
import app.editor.StyleType;
import res.ResourceIds;
import sql.Query;
import network.Callback;
import network.ExecutorCallAdapter;
import network.Response;

public final class ResultRunnable implements Runnable {
    // Selects which action run() performs.
    public final int tag;
    /**
     * data1 to data3 are cast in run() by tag, so their order must match the branch; a mismatch
     * surfaces as ClassCastException only when run() executes.
     */
    public final Object data1;
    public final Object data2;
    public final Object data3;

    public ResultRunnable(Object data1, Object data2, Object data3, int tag) {
        this.tag = tag;
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
    }

    @Override
    public final void run() {
        switch (tag) {
            // Identical to CallbackRunnable's tag 0.
            case 0:
                TransactionHandle transactionHandle = (TransactionHandle) data1;
                Query query = (Query) data2;
                QueryArgs queryArgs = (QueryArgs) data3;
                transactionHandle.db.onQuery(query.getSql(), queryArgs.args);
                break;
            case 1:
                // Tags 1 to 6 pass the values through unchanged and in the same order.
                MediaSourceEventListener.EventDispatcher.d((MediaSourceEventListener.EventDispatcher) data1,
                        (MediaSourceEventListener) data2, (MediaLoadData) data3);
                break;
            case 2:
                VideoRendererEventListener.EventDispatcher.i((VideoRendererEventListener.EventDispatcher) data1,
                        (Format) data2, (DecoderReuseEvaluation) data3);
                break;
            case 3:
                SafetyNetAppCheckProvider.a((SafetyNetAppCheckProvider) data1, (GoogleApiAvailability) data2,
                        (TaskCompletionSource) data3);
                break;
            case 4:
                FirestoreClient.r((FirestoreClient) data1, (List) data2, (TaskCompletionSource) data3);
                break;
            case 5:
                FirestoreClient.o((FirestoreClient) data1, (String) data2, (TaskCompletionSource) data3);
                break;
            case 6:
                AsyncQueue.g((Runnable) data1,
                        (Throwable[]) data2, (Semaphore) data3);
                break;
            case 7: {
                String s = (String) data1;
                StyleType type = (StyleType) data2;
                NotepadActivity notepadActivity = (NotepadActivity) data3;
                Checks.checkNotNullParameter(s, "$color");
                Checks.checkNotNullParameter(type, "$type");
                Checks.checkNotNullParameter(notepadActivity, "this$0");

                // The whole string must match, allowing spaces after "rgb", around the parentheses
                // and after each comma, but none before a comma. For "rgb(255, 0, 128)" the groups
                // are 255, 0 and 128, and the format yields "#ff0080".
                Pattern pattern = Pattern.compile("rgb *\\( *([0-9]+), *([0-9]+), *([0-9]+) *\\)");
                Matcher matcher = pattern.matcher(s);
                String hex = null;
                if (matcher.matches()) {
                    hex = String.format("#%02x%02x%02x",
                            Integer.valueOf(matcher.group(1)), Integer.valueOf(matcher.group(2)), Integer.valueOf(matcher.group(3)));
                }
                // A string that does not match leaves hex null, so neither color nor icon changes;
                // with a hex value, only FORE_COLOR and BACK_COLOR have an effect, each storing
                // the hex on the activity and tinting its matching action icon.
                if (hex != null) {
                    if (type == StyleType.FORE_COLOR) {
                        notepadActivity.foreColor = hex;
                        ImageView iv = (ImageView) notepadActivity.findCachedView(ResourceIds.iv_action_fore_color);
                        Checks.checkNotNull(iv);
                        iv.setColorFilter(Color.parseColor(hex));
                    } else if (type == StyleType.BACK_COLOR) {
                        notepadActivity.backColor = hex;
                        ImageView iv = (ImageView) notepadActivity.findCachedView(ResourceIds.iv_action_back_color);
                        Checks.checkNotNull(iv);
                        iv.setColorFilter(Color.parseColor(hex));
                    }
                }
                break;
            }
            default: {
                // Any tag other than 0 to 7 delivers a network result here.
                ExecutorCallAdapter.ExecutorCall.ForwardingCallback callback =
                        (ExecutorCallAdapter.ExecutorCall.ForwardingCallback) data1;
                Callback target = (Callback) data2;
                Response response = (Response) data3;
                // Cancellation is checked when this runs, not when the response arrived, so a call
                // canceled in between goes to onFailure with IOException("Canceled") and the
                // response is dropped.
                if (callback.outer.delegate.isCanceled()) {
                    target.onFailure(callback.outer, new IOException("Canceled"));
                } else {
                    target.onResponse(callback.outer, response);
                }
                break;
            }
        }

    }
}
