/*
 * Writes Sticker objects into an ObjectBox store through the native collect calls. j pairs each
 * field with its offset, sends the four string fields in a first call and the MP4 URL, last-used
 * value and flags with the entity id in a second, then copies the returned id into the sticker.
 * The nested factory builds these cursors for StickerEntityInfo, and each offset equals the second
 * number of the matching property declared there.
 */
package com.alravio.withu.modules.emoticongifkeyboard.stickers;

import g9.a_2;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

import java.util.Objects;

public final class StickerCursor extends Cursor {
    public final static StickerEntityInfo.StickerIdGetter ID_GETTER = StickerEntityInfo.ID_GETTER;

    public static final int SID_OFFSET = 2;
    public static final int STICKER_URL_OFFSET = 3;
    public static final int STICKER_BASE64_OFFSET = 9;
    public static final int TAGS_OFFSET = 4;
    public static final int IS_PARENT_OFFSET = 5;
    public static final int IS_SELECTED_OFFSET = 6;
    public static final int LAST_USED_OFFSET = 7;
    public static final int MP4_URL_OFFSET = 8;

    // Returns the entity id.
    @Override
    public long c(final Object entity) {
        final Sticker sticker = (Sticker) entity;
        Objects.requireNonNull(ID_GETTER);
        // The id is read straight from the field, so an unsaved sticker reports 0.
        return sticker.getId();
    }

    // Writes the entity and returns its assigned id.
    @Override
    public long j(final Object entityObject) {
        final Sticker entity = (Sticker) entityObject;
        final String sid = entity.getSid();
        // An offset of 0 marks an empty slot, so a null field is skipped rather than written; a
        // sticker without tags, for example, sends 0 instead of 4.
        final int idSid = sid != null ? SID_OFFSET : 0;
        final String stickerUrl = entity.getStickerUrl();
        final int idStickerUrl = stickerUrl != null ? STICKER_URL_OFFSET : 0;
        final String stickerBase64 = entity.getStickerBase64();
        final int idStickerBase64 = stickerBase64 != null ? STICKER_BASE64_OFFSET : 0;
        final String tags = entity.getTags();
        final int idTags = tags != null ? TAGS_OFFSET : 0;
        final String mp4Url = entity.getMp4Url();
        final int idMp4Url = mp4Url != null ? MP4_URL_OFFSET : 0;

        // Flag 1 opens a put that spans several calls and flag 2 completes it, so these two calls
        // must stay in this order.
        collect400000(c, 0, 1,
                idSid, sid, idStickerUrl, stickerUrl, idStickerBase64, stickerBase64, idTags, tags);
        // lastUsed and the two flags fill the three long slots, with booleans sent as 1 or 0; the
        // zero pairs pad slots this entity does not use.
        long id = collect313311(c, entity.getId(), 2,
                idMp4Url, mp4Url, 0, null, 0, null, 0, null,
                LAST_USED_OFFSET, entity.getLastUsed(),
                IS_PARENT_OFFSET, entity.isParent() ? 1 : 0,
                IS_SELECTED_OFFSET, entity.isSelected() ? 1 : 0,
                0, 0, 0, 0, 0, 0,
                0, 0.0F,
                0, 0.0
        );
        // Storing the returned id means a later put of the same object updates its row instead of
        // inserting a new one.
        entity.setId(id);
        return id;
    }

    /**
     * StickerEntityInfo holds one shared instance; each call wraps the given transaction and
     * native handle in a new cursor.
     */
    public static final class StickerCursorFactory implements a_2<Sticker> {
        @Override
        public Cursor<Sticker> a(final Transaction tx, final long cursorHandle, final BoxStore boxStoreForEntities) {
            return new StickerCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    /**
     * Binding to StickerEntityInfo.INSTANCE gives the cursor the sticker property table.
     */
    public StickerCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
        super(tx, cursor, StickerEntityInfo.INSTANCE, boxStoreForEntities);
    }
}
