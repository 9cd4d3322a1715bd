/*
 * Chooses which texts get an emoji drawable and draws them as ordinary text. hasEmoticonIcon
 * accepts a text only when its first code point lies in U+1F000-U+1FAFF or U+2600-U+27BF and the
 * default typeface has a glyph for the whole text. getEmoticonDrawable wraps the text in a
 * GlyphDrawable that sizes itself to whatever bounds the view sets.
 */
package app.emoticon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import provider.EmoticonProvider;

/**
 * Emoticons drawn from the device's own emoji font, so every emoji of a message shows at the
 * emoticon size of the view, whatever the text size.
 */
public class DefaultEmoticonProvider implements EmoticonProvider {

    /**
     * Default-typeface paint used only to ask hasGlyph; nothing is drawn with it.
     */
    private final Paint probe = new Paint();

    public DefaultEmoticonProvider() {
    }

    @Override
    public boolean hasEmoticonIcon(String unicode) {
        // codePointAt joins a surrogate pair, so a smiley at U+1F600 reads as 0x1F600 and falls in
        // the first range. An empty string throws here.
        int codePoint = unicode.codePointAt(0);
        boolean emojiBlock = (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF);
        // hasGlyph checks the whole string, so a sequence of several code points passes only if
        // the font supports it as a whole.
        return emojiBlock && probe.hasGlyph(unicode);
    }

    @Override
    public Drawable getEmoticonDrawable(Context context, String unicode) {
        return new GlyphDrawable(unicode);
    }

    /** Draws one emoji glyph filling its bounds. */
    static final class GlyphDrawable extends Drawable {
        private final String glyph;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        GlyphDrawable(String glyph) {
            this.glyph = glyph;
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // The text size follows the bounds, not the message: for 40 px high bounds the size is
            // 34.
            paint.setTextSize(bounds.height() * 0.85f);
            // Ascent is negative and descent positive, so subtracting their mean centres the
            // glyph: with ascent -32 and descent 8 the baseline is centerY + 12.
            float baseline = bounds.centerY() - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(glyph, bounds.centerX(), baseline, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Only the glyph's pixels are drawn and the rest of the bounds stays clear, hence
            // TRANSLUCENT.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
