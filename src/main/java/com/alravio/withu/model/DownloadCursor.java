/*
 * Stores Download entities in ObjectBox: the factory makes a cursor for each transaction, and put
 * sends all four string properties in a single collect call flagged both first and complete. It
 * then writes the returned id back onto the entity.
 */
package com.alravio.withu.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Objects;

/**
 * Cursor class for Download.
 */
public final class DownloadCursor extends Cursor<Download> {
    public static final class DownloadCursorFactory implements CursorFactory<Download> {
        @Override
        public Cursor<Download> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new DownloadCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public static final DownloadEntityInfo.DownloadIdGetter ID_GETTER = DownloadEntityInfo.idGetter;


    /**
     * These ids tell the collect call which stored property each string belongs to; a null string
     * is sent with id 0 and skipped.
     */
    public final static int __ID_url = 2;
    public final static int __ID_name = 3;
    public final static int __ID_type = 4;
    public final static int __ID_key = 5;

    public DownloadCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DownloadEntityInfo.__INSTANCE, boxStore);
    }

    @Override
    public long getId(Download entity) {
        Objects.requireNonNull(ID_GETTER);
        return entity.id;
    }

    @Override
    public long put(Download entity) {
        String url = entity.getUrl();
        int __id2 = url != null ? __ID_url : 0;
        String name = entity.getName();
        int __id3 = name != null ? __ID_name : 0;
        String type = entity.getType();
        int __id4 = type != null ? __ID_type : 0;
        String key = entity.getKey();
        int __id5 = key != null ? __ID_key : 0;

        // An entity.id of 0 makes the store assign a new id; any other id writes the row under
        // that id.
        long __assignedId = collect400000(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id2, url, __id3, name, __id4, type, __id5, key);
        entity.id = __assignedId;
        return __assignedId;
    }
}
