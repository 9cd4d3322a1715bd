/*
 * spanEmoticons walks the text one emoji sequence at a time, with emojiEnd measuring each
 * sequence. Every sequence the provider has a picture for is covered by a size-by-size ImageSpan
 * aligned to the line's bottom.
 */
package spanner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import provider.EmoticonProvider;

/**
 * Puts the provider's emoticon pictures, at the given size in pixels, over the emojis of a text.
 */
public final class EmoticonSpanner {

    private static final int VARIATION_SELECTOR = 0xFE0F;
    private static final int ZERO_WIDTH_JOINER = 0x200D;

    private EmoticonSpanner() {
    }

    public static void spanEmoticons(Context context, Spannable spannable, EmoticonProvider provider, int size) {
        // Every existing ImageSpan is removed first, so spanning the same text again doesn't stack
        // pictures; this also drops ImageSpans set by other code.
        for (ImageSpan old : spannable.getSpans(0, spannable.length(), ImageSpan.class)) {
            spannable.removeSpan(old);
        }
        String text = spannable.toString();
        int index = 0;
        while (index < text.length()) {
            int end = emojiEnd(text, index);
            String candidate = text.substring(index, end);
            if (provider.hasEmoticonIcon(candidate)) {
                Drawable drawable = provider.getEmoticonDrawable(context, candidate);
                if (drawable != null) {
                    drawable.setBounds(0, 0, size, size);
                    spannable.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM), index, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // end is always at least one code point past index, so the loop ends.
            index = end;
        }
    }

    /** End of the character sequence starting at start: a code point with its variation selector
     * and any zero-width-joined followers. */
    static int emojiEnd(String text, int start) {
        // E.g. U+2764 followed by U+FE0F gives end = start + 2; two surrogate-pair emoji joined by
        // U+200D give 2 + 1 + 2 = 5.
        int end = start + Character.charCount(text.codePointAt(start));
        while (end < text.length()) {
            int next = text.codePointAt(end);
            if (next == VARIATION_SELECTOR) {
                end += Character.charCount(next);
            } else if (next == ZERO_WIDTH_JOINER && end + 1 < text.length()) {
                // A joiner is taken only when a code point follows it; a joiner at the very end
                // stops the scan and later forms a candidate of its own.
                end += 1;
                end += Character.charCount(text.codePointAt(end));
            } else {
                break;
            }
        }
        return end;
    }
}
