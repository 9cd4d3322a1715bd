package com.alravio.withu.modules.emoticongifkeyboard.stickers;

import android.content.Context;

/**
 * Holds the application context for the sticker worker while it turns the fetched sticker
 * documents into Sticker rows.
 */
public class StickerParser {

    private final Context context;

    public StickerParser(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
