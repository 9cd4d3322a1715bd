/*
 * Stores Event entities in ObjectBox through two collect calls that must run in order. The first,
 * flagged PUT_FLAG_FIRST, writes the four string properties. The second, flagged
 * PUT_FLAG_COMPLETE, writes the four long properties, commits the row and returns the id, which is
 * set back on the entity.
 */
package com.alravio.withu.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Objects;

/**
 * Cursor class for Event.
 */
public final class EventCursor extends Cursor<Event> {
    public static final class EventCursorFactory implements CursorFactory<Event> {
        @Override
        public Cursor<Event> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new EventCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public static final EventEntityInfo.EventIdGetter ID_GETTER = EventEntityInfo.idGetter;


    /**
     * Each id routes a value to its stored property; a null string goes with id 0, which the
     * collect call skips.
     */
    public final static int __ID_userID = 25;
    public final static int __ID_content = 20;
    public final static int __ID_subContent = 21;
    public final static int __ID_eDate = 22;
    public final static int __ID_eType = 23;
    public final static int __ID_createdDate = 9;
    public final static int __ID_repeaType = 24;
    public final static int __ID_key = 7;

    public EventCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, EventEntityInfo.__INSTANCE, boxStore);
    }

    @Override
    public long getId(Event entity) {
        Objects.requireNonNull(ID_GETTER);
        return entity.id;
    }

    @Override
    public long put(Event entity) {
        String userID = entity.getUserID();
        int __id2 = userID != null ? __ID_userID : 0;
        String content = entity.getContent();
        int __id3 = content != null ? __ID_content : 0;
        String subContent = entity.getSubContent();
        int __id4 = subContent != null ? __ID_subContent : 0;
        String key = entity.getKey();
        int __id8 = key != null ? __ID_key : 0;

        // The key is 0 because the row is committed only by the completing call below.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id2, userID, __id3, content, __id4, subContent, __id8, key);

        // repeaType is an int widened to long for this four-long call. An id of 0 makes the store
        // assign a new one.
        long __assignedId = collect004000(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                __ID_eDate, entity.geteDate(), __ID_eType, entity.geteType(),
                __ID_createdDate, entity.getCreatedDate(),
                __ID_repeaType, entity.repeaType);
        entity.setId(__assignedId);
        return __assignedId;
    }
}
