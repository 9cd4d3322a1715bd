/*
 * Stores Content rows in ObjectBox by spreading the properties over three native collect calls
 * that must run in order. The first, flagged PUT_FLAG_FIRST, writes four strings. The middle call
 * writes three more strings plus the long and int properties. The last, flagged PUT_FLAG_COMPLETE,
 * writes isStorageDeleted, finishes the put and returns the stored id. Values are read through
 * Content's getters, so the getters' empty-string fallbacks are what gets stored.
 */
package com.alravio.withu.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Objects;

/**
 * Cursor class for Content.
 */
public final class ContentCursor extends Cursor<Content> {
    public static final class ContentCursorFactory implements CursorFactory<Content> {
        @Override
        public Cursor<Content> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new ContentCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public static final ContentEntityInfo.ContentIdGetter ID_GETTER = ContentEntityInfo.idGetter;


    /**
     * Each id names the stored property a collected value goes to; a null string is sent with id 0
     * instead, which the collect call skips.
     */
    public final static int __ID_userEmail = 2;
    public final static int __ID_content = 3;
    public final static int __ID_sub_content = 4;

    public final static int __ID_timestamp = 20;
    public final static int __ID_cType = 6;
    public final static int __ID_status = 7;
    public final static int __ID_thumbnail = 8;
    public final static int __ID_destroySeconds = 21;
    public final static int __ID_seenTime = 22;
    public final static int __ID_starred = 23;
    public final static int __ID_key = 12;
    public final static int __ID_redirectKey = 24;
    public final static int __ID_progress = 14;
    public final static int __ID_isStorageDeleted = 26;

    public ContentCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ContentEntityInfo.__INSTANCE, boxStore);
    }

    @Override
    public long getId(Content entity) {
        // ID_GETTER is only checked for null; the id comes straight from the public field.
        Objects.requireNonNull(ID_GETTER);
        return entity.id;
    }

    @Override
    public long put(Content entity) {
        String userEmail = entity.getUserEmail();
        int __id2 = userEmail != null ? __ID_userEmail : 0;
        String content = entity.getContent();
        int __id3 = content != null ? __ID_content : 0;
        String sub_content = entity.getSub_content();
        int __id4 = sub_content != null ? __ID_sub_content : 0;
        String status = entity.getStatus();
        int __id7 = status != null ? __ID_status : 0;

        // The key is 0 here because only the completing call commits the row under entity.id.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id2, userEmail, __id3, content, __id4, sub_content, __id7, status);

        String thumbnail = entity.getThumbnail();
        int __id8 = thumbnail != null ? __ID_thumbnail : 0;
        String key = entity.getKey();
        int __id12 = key != null ? __ID_key : 0;
        String redirectKey = entity.getRedirectKey();
        int __id24 = redirectKey != null ? __ID_redirectKey : 0;

        // Flags 0 mark a middle call that adds to the row started above without finishing it;
        // unused slots pass id 0.
        collect313311(cursor, 0, 0,
                __id8, thumbnail, __id12, key, __id24, redirectKey, 0, null,
                __ID_timestamp, entity.getTimestamp(),
                __ID_destroySeconds, entity.getDestroySeconds(),
                __ID_seenTime, entity.getSeenTime(),
                __ID_cType, entity.getCType(),
                __ID_starred, entity.getStarred(),
                __ID_progress, entity.getProgress(),
                0, 0,
                0, 0);

        // The boolean is stored as 1 or 0. An entity.id of 0 makes the store assign a new id,
        // which is written back to the entity.
        long __assignedId = collect004000(cursor, entity.id, PUT_FLAG_COMPLETE,
                __ID_isStorageDeleted, entity.isStorageDeleted() ? 1 : 0,0, 0, 0,
                0, 0, 0);
        entity.id = __assignedId;
        return __assignedId;
    }
}
