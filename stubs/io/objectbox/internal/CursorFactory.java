// Stands in for ObjectBox's io.objectbox.internal.CursorFactory; the same type as its R8 name g9.a_2.
package io.objectbox.internal;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public interface CursorFactory<T> extends g9.a_2<T> {
    Cursor<T> createCursor(Transaction tx, long cursorHandle, BoxStore boxStore);

    @Override
    default Cursor<T> a(Transaction tx, long cursorHandle, BoxStore boxStore) {
        return createCursor(tx, cursorHandle, boxStore);
    }
}
