/*
 * Stores Note objects through ObjectBox's low-level cursor. The Factory builds one cursor per
 * transaction and handle, and getId reads the id through NoteEntityInfo's getter. put hands the
 * note's fields to the native collect calls.
 */
package com.alravio.withu.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class  NoteCursor extends Cursor {
    public final static NoteEntityInfo.NoteIdGetter idProperty = NoteEntityInfo.idGetter;

    /**
     * Lets ObjectBox create a NoteCursor whenever a transaction needs one for Note.
     */
    public static final class Factory implements CursorFactory<Note> {
        @Override
        public Cursor<Note> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new NoteCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    // Property ids of the Note entity
    public final static int titleOffset = 2;
    public final static int contentOffset = 3;
    public final static int timeCreatedOffset = 8;
    public final static int timeUpdatedOffset = 5;
    public final static int userIdOffset = 13;
    public final static int keyOffset = 7;

    public NoteCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, NoteEntityInfo.__INSTANCE, boxStore);
    }

    @Override
    public long getId(Object entity) {
        Note note = ((Note) entity);
        long id = idProperty.getId(note);
        return id;
    }

    /**
     * Each string goes in with offset 0 when it is null, so that property is left out, while both
     * long times always go in. The second call returns the stored id, which is written back into
     * note.noteId and returned, so the caller's object carries its id after the put.
     */
    @Override
    public long put(Object entity) {
        Note note = ((Note) entity);
        String title = note.getTitle();
        int titleOff = title != null ? titleOffset : 0;
        String content = note.getContent();
        int contentOff = content != null ? contentOffset : 0;
        String userID = note.getUserID();
        int userIdOff = userID != null ? userIdOffset : 0;
        String key = note.getKey();
        int keyOff = key != null ? keyOffset : 0;

        // flag 1 starts the put, flag 2 completes it
        collect400000(this.cursor, 0, 1,
                titleOff, title, contentOff, content, userIdOff, userID, keyOff, key);
        note.noteId = collect004000(this.cursor, note.noteId, 2, timeCreatedOffset,
                note.timeCreated, timeUpdatedOffset, note.timeUpdated, 0, 0, 0, 0);
        return note.noteId;
    }

}
