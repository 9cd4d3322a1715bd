/*
 * A Runnable that shows the given message as a short-duration toast when run, so it can be passed
 * to anything that runs tasks.
 */
package app.emoticon;

import android.content.Context;
import android.widget.Toast;

public class ShortToastTask implements Runnable {
    public final Context context;
    public final CharSequence message;
    public ShortToastTask(Context context, CharSequence message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(this.context, this.message, Toast.LENGTH_SHORT).show();
    }
}
