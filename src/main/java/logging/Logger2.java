package logging;

import android.util.Log;

/**
 * The camera module's logger: log(level, parts...) joins the parts with spaces and writes them to
 * logcat under the tag it was made with. Levels: 0 verbose, 1 info, 2 warning, 3 error.
 */
public class Logger2 {

    public final String tag;

    public Logger2(String tag) {
        this.tag = tag;
    }

    public String log(int level, Object... parts) {
        StringBuilder message = new StringBuilder();
        for (Object part : parts) {
            if (message.length() > 0) message.append(' ');
            message.append(part);
        }
        String text = message.toString();
        switch (level) {
            case 0:
                Log.v(tag, text);
                break;
            case 1:
                Log.i(tag, text);
                break;
            case 2:
                Log.w(tag, text);
                break;
            default:
                Log.e(tag, text);
                break;
        }
        return text;
    }
}
