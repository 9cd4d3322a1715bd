/*
 * A Runnable that shows the given message as a long-duration toast when run, so it can be passed
 * to anything that runs tasks.
 */
package app.emoticon;

import android.content.Context;
import android.widget.Toast;

public class LongToastTask implements Runnable {
    public final Context context;
    public final CharSequence message;

    public LongToastTask(Context context, CharSequence message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(this.context, this.message, Toast.LENGTH_LONG).show();
    }

}
