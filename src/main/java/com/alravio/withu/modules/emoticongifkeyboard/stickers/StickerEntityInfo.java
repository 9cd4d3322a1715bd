/*
 * Describes how a Sticker is stored, through one shared instance: its class, the name "Sticker",
 * an id getter, the cursor factory and one property object per field. Each property pairs a field
 * name and type with two numbers, the second matching the offset StickerCursor uses to write that
 * field. Several properties are also published under second names that point at the same objects.
 * The overridden methods return these shared static objects.
 */
package com.alravio.withu.modules.emoticongifkeyboard.stickers;

import f9.c_2;
import f9.f_2;

import g9.a_2;
import g9.b_2;

public final class StickerEntityInfo implements c_2<Sticker> {
    public final static StickerCursor.StickerCursorFactory CURSOR_FACTORY = new StickerCursor.StickerCursorFactory();

    public final static StickerIdGetter ID_GETTER = new StickerIdGetter();

    /**
     * Static fields initialize top to bottom and every property below is built with INSTANCE, so
     * moving this line below them would hand them null.
     */
    public final static StickerEntityInfo INSTANCE = new StickerEntityInfo();

    public static final f_2<Sticker> SID = new f_2<>(INSTANCE, 1, 2, String.class, "sid");
    /**
     * Alias of SID; both names hold the same object.
     */
    public static final f_2<Sticker> groupSid = SID;

    public static final f_2<Sticker> STICKER_URL = new f_2<>(INSTANCE, 2, 3, String.class, "stickerUrl");
    public static final f_2<Sticker> stickerUrlProperty = STICKER_URL;

    /**
     * Its second number is 9 because StickerCursor writes the base64 field at offset 9, even
     * though it is third in the list.
     */
    public static final f_2<Sticker> STICKER_BASE64 = new f_2<>(INSTANCE, 3, 9, String.class, "stickerBase64");
    public static final f_2<Sticker> TAGS = new f_2<>(INSTANCE, 4, 4, String.class, "tags");
    public static final f_2<Sticker> keywords = TAGS;

    public static final f_2<Sticker> IS_PARENT = new f_2<>(INSTANCE, 5, 5, boolean.class, "isParent");
    public static final f_2<Sticker> isGroup = IS_PARENT;
    public static final f_2<Sticker> isParentProperty = IS_PARENT;

    public static final f_2<Sticker> IS_SELECTED = new f_2<>(INSTANCE, 6, 6, boolean.class, "isSelected");

    public static final f_2<Sticker> LAST_USED = new f_2<>(INSTANCE, 7, 7, long.class, "lastUsed");
    public static final f_2<Sticker> lastUsed = LAST_USED;

    public static final f_2<Sticker> MP4_URL = new f_2<>(INSTANCE, 8, 8, String.class, "mp4Url");

    /**
     * The id entry exists only in this array, built with two extra arguments, and its second
     * number 1 is the one offset StickerCursor never writes, since its offsets start at 2.
     */
    public final static f_2<Sticker>[] PROPERTIES = new f_2[]{
            new f_2<>(INSTANCE, 0, 1, long.class, "id", true, "id"),
            SID,
            STICKER_URL,
            STICKER_BASE64,
            TAGS,
            IS_PARENT,
            IS_SELECTED,
            LAST_USED,
            MP4_URL
    };

    @Override
    public b_2<Sticker> I() {
        return ID_GETTER;
    }

    @Override
    public f_2<Sticker>[] n() {
        return PROPERTIES;
    }

    @Override
    public Class<Sticker> q() {
        return Sticker.class;
    }

    @Override
    public String X() {
        return "Sticker";
    }

    @Override
    public a_2<Sticker> t() {
        return CURSOR_FACTORY;
    }

    /**
     * Has no body; the ID_GETTER it backs is returned by I() and null-checked by StickerCursor.c,
     * which reads the id from the sticker directly.
     */
    public final static class StickerIdGetter implements b_2<Sticker> {
    }
}
