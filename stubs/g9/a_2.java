// Stands in for ObjectBox's CursorFactory under its R8 name g9.a_2: makes the entity's cursor
// for a transaction.
package g9;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public interface a_2<T> {
    Cursor<T> a(Transaction tx, long cursorHandle, BoxStore boxStore);
}
