package provider;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Supplies the pictures the emoticon views draw in place of emoji characters.
 */
public interface EmoticonProvider {

    /** Whether this provider has a picture for the emoji (one or more characters). */
    boolean hasEmoticonIcon(String unicode);

    /** The picture for the emoji, or null. */
    Drawable getEmoticonDrawable(Context context, String unicode);
}
