/*
 * Stores Alert entities in ObjectBox: the nested factory builds a cursor for each transaction and
 * handle, and put writes every Alert property in one native collect call, then copies the id it
 * returns back onto the entity. A null string is passed with property id 0, which the collect call
 * skips, so that property is not written.
 */
package com.alravio.withu.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Objects;

/**
 * Cursor class for Alert.
 */
public final class AlertCursor extends Cursor<Alert> {
    public static final class AlertCursorFactory implements CursorFactory<Alert> {
        @Override
        public Cursor<Alert> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new AlertCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public static final AlertEntityInfo.AlertIdGetter ID_GETTER = AlertEntityInfo.idGetter;


    /**
     * These ids tell the collect call which stored property each value belongs to.
     */
    public final static int __ID_nidKey = 7;
    public final static int __ID_title = 3;
    public final static int __ID_content = 4;
    
    public final static int __ID_time = 5;
    
    public AlertCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, AlertEntityInfo.__INSTANCE, boxStore);
    }

    @Override
    public long getId(Alert entity) {
        Objects.requireNonNull(ID_GETTER);
        return entity.id;
    }

    @Override
    public long put(Alert entity) {
        String nidKey = entity.nidKey;
        int __id11 = nidKey != null ? __ID_nidKey : 0;
        String title = entity.title;
        int __id3 = title != null ? __ID_title : 0;
        String content = entity.content;
        int __id4 = content != null ? __ID_content : 0;

        // With PUT_FLAG_FIRST and PUT_FLAG_COMPLETE together, this single call is the whole put,
        // and slots Alert doesn't use get id 0. An entity.id of 0 makes the store assign a new id,
        // which is returned and written back on the next line.
        long __assignedId = Cursor.collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id11, nidKey,
                __id3, title, __id4, content, 0, null,
                __ID_time, entity.time,
                0, 0,
                0, 0, 0, 0,
                0, 0, 0,
                0, 0, 0,
                0, 0D);
        entity.id = __assignedId;
        return __assignedId;
    }
}
