package app.adapters;

import android.content.Context;
import android.widget.Toast;

import com.bumptech.glide.request.BaseRequestOptions;

import java.util.List;

import app.glide2.AppRequestOptions;

/**
 * The media screens' share of the static helpers: Glide options with an error or placeholder
 * drawable, text joins and toasts.
 */
public final class MediaHelpers {

    /** Options that show the drawable res when the load fails. */
    public static BaseRequestOptions createBuilder(int res) {
        return errorOptions(res);
    }

    public static AppRequestOptions errorOptions(int res) {
        return new AppRequestOptions().error(res);
    }

    public static AppRequestOptions placeholderOptions(int res) {
        return new AppRequestOptions().placeholder(res);
    }

    public static StringBuilder builderOf(String value) {
        return new StringBuilder().append(value);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /** Offset 1 is the last item. */
    public static Object getFromEnd(List items, int offset) {
        return items.get(items.size() - offset);
    }

    /** The string comes from context, and the toast is shown on target. */
    public static void showResourceToast(Context context, int stringRes, Context target, int duration) {
        Toast.makeText(target, context.getString(stringRes), duration).show();
    }
}
