package views;

import android.content.Context;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.google.android.material.snackbar.Snackbar;

/** Small view helpers: a snackbar with a string resource, and a fade of a view's alpha. */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** Shows the message messageRes on root for duration (a Snackbar length), above anchor when anchor is another view. */
    public static Snackbar showSnackbar(View root, Context context, int messageRes, View anchor, int duration) {
        Snackbar snackbar = Snackbar.make(root, context.getString(messageRes), duration);
        if (anchor != null && anchor != root) {
            snackbar.setAnchorView(anchor);
        }
        snackbar.show();
        return snackbar;
    }

    /** An animator taking view to alpha over duration ms; the caller adds listeners and starts it. */
    public static ViewPropertyAnimator fadeView(View view, float alpha, long duration) {
        return view.animate().alpha(alpha).setDuration(duration);
    }
}
