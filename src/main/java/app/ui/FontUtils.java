/*
 * Loads typefaces from app assets once per path, caching them in a shared table, and applies a
 * typeface across a view tree.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Hashtable;

public class FontUtils {
    public static final Hashtable<String, Typeface> typefaceCache = new Hashtable<>();

    public static Typeface loadTypeface(Context context, String assetPath) {
        Typeface typeface;
        // The lock spans the check, the load and the read, so concurrent callers load a path at
        // most once; a failed load returns null and caches nothing, so the next call retries.
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(assetPath)) {
                try {
                    typefaceCache.put(assetPath, Typeface.createFromAsset(context.getAssets(), assetPath));
                } catch (Exception e) {
                    return null;
                }
            }
            typeface = typefaceCache.get(assetPath);
        }
        return typeface;
    }

    /**
     * Recurses through ViewGroups and sets the typeface only on AppCompatTextView leaves; other
     * views are skipped.
     */
    public static void applyTypeface(View view, Typeface typeface) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                applyTypeface(viewGroup.getChildAt(i), typeface);
            }
        } else if (view instanceof AppCompatTextView) {
            ((AppCompatTextView) view).setTypeface(typeface);
        }
    }
}
