package handlers;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.Toast;

import com.alravio.withu.R;
import com.alravio.withu.ui.activities.ShareSelectionActivity;

import java.util.ArrayList;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Hands what another app shared to the chosen screen (chat or a new note) once storage access is
 * answered. The target intent gets the shared type, text and streams; a single stream is passed
 * as a one-item list, the form ChatActivity reads. Kind 13 is the only one used.
 */
public final class ShareIntentCallback implements Consumer<Boolean> {
    public final ShareSelectionActivity activity;
    public final Intent target;
    public final int kind;

    public ShareIntentCallback(ShareSelectionActivity activity, Intent target, int kind) {
        this.activity = activity;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void accept(Boolean granted) {
        Intent shared = activity.shareIntent;
        if (!granted || shared == null) {
            Toast.makeText(activity, activity.getString(R.string.permission_request_denied), Toast.LENGTH_LONG).show();
            return;
        }
        target.setType(shared.getType());
        if (shared.getExtras() != null) {
            target.putExtras(shared.getExtras());
        }
        Parcelable stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        if (stream instanceof Uri) {
            ArrayList<Uri> streams = new ArrayList<>();
            streams.add((Uri) stream);
            target.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        }
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(target);
        activity.finish();
    }
}
