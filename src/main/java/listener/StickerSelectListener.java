package listener;

import com.alravio.withu.modules.emoticongifkeyboard.stickers.Sticker;

/**
 * Receives the sticker tapped in the sticker picker. The picker's fragments and pager pass the
 * tap on to their own listener, so the screen that hosts the picker gets it last.
 */
public interface StickerSelectListener {
    void onStickerSelected(Sticker sticker);
}
