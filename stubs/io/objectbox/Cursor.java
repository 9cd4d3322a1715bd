// Stands in for ObjectBox's io.objectbox.Cursor: the entity cursors' base. Their put calls hand
// the property values over through the collect* calls (property id 0 means "no value"); the call
// flagged PUT_FLAG_COMPLETE stores the row under its id (0 = new, given the entity's next id) and
// returns that id. getId/put are also reachable under their R8 names c/j.
package io.objectbox;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public abstract class Cursor<T> implements Closeable {
    public static final int PUT_FLAG_FIRST = 1;
    public static final int PUT_FLAG_COMPLETE = 2;

    private static final AtomicLong nextHandle = new AtomicLong();
    private static final Map<Long, Cursor<?>> openCursors = new ConcurrentHashMap<>();

    protected final Transaction tx;
    protected final long cursor;
    /** The cursor handle under its R8 name. */
    public final long c;
    protected final EntityInfo<T> entityInfo;
    protected final BoxStore boxStoreForEntities;
    private Map<Integer, Object> values;

    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        this.tx = tx;
        this.cursor = cursor;
        this.c = cursor;
        this.entityInfo = entityInfo;
        this.boxStoreForEntities = boxStore;
        openCursors.put(cursor, this);
    }

    static long newHandle() {
        return nextHandle.incrementAndGet();
    }

    static Cursor<?> forHandle(long handle) {
        Cursor<?> cursor = openCursors.get(handle);
        if (cursor == null) {
            throw new IllegalStateException("Cursor " + handle + " is closed");
        }
        return cursor;
    }

    public Transaction getTx() {
        return tx;
    }

    public long getId(T entity) {
        return c(entity);
    }

    public long c(T entity) {
        return entityInfo.getIdGetter().getId(entity);
    }

    public long put(T entity) {
        return j(entity);
    }

    /**
     * ObjectBox declares put as abstract in Cursor; here the base body throws, so an entity cursor
     * that overrides neither put nor j fails only when a put runs.
     */
    public long j(T entity) {
        throw new UnsupportedOperationException(getClass().getName() + " does not write entities");
    }

    @Override
    public void close() {
        openCursors.remove(cursor);
    }

    private long collect(long keyIfComplete, int flags, Object... idsAndValues) {
        if ((flags & PUT_FLAG_FIRST) != 0 || values == null) {
            values = new HashMap<>();
        }
        for (int i = 0; i < idsAndValues.length; i += 2) {
            int id = (Integer) idsAndValues[i];
            Object value = idsAndValues[i + 1];
            if (id != 0 && value != null) {
                // Int and float values are widened to Long and Double before they are stored, so a
                // row read back holds those types rather than the ones handed in, unlike
                // ObjectBox, which keeps each property's own width.
                if (value instanceof Integer) {
                    value = ((Integer) value).longValue();
                } else if (value instanceof Float) {
                    value = ((Float) value).doubleValue();
                }
                values.put(id, value);
            }
        }
        if ((flags & PUT_FLAG_COMPLETE) == 0) {
            return 0;
        }
        Map<Integer, Object> row = values;
        values = null;
        return boxStoreForEntities.putRow(tx, entityInfo.getEntityName(), keyIfComplete, row);
    }

    protected static long collect400000(long cursor, long keyIfComplete, int flags,
                                        int idStr1, String valueStr1, int idStr2, String valueStr2,
                                        int idStr3, String valueStr3, int idStr4, String valueStr4) {
        return forHandle(cursor).collect(keyIfComplete, flags, idStr1, valueStr1, idStr2, valueStr2,
                idStr3, valueStr3, idStr4, valueStr4);
    }

    protected static long collect313311(long cursor, long keyIfComplete, int flags,
                                        int idStr1, String valueStr1, int idStr2, String valueStr2,
                                        int idStr3, String valueStr3, int idBA1, byte[] valueBA1,
                                        int idLong1, long valueLong1, int idLong2, long valueLong2,
                                        int idLong3, long valueLong3,
                                        int idInt1, int valueInt1, int idInt2, int valueInt2,
                                        int idInt3, int valueInt3,
                                        int idFloat1, float valueFloat1, int idDouble1, double valueDouble1) {
        return forHandle(cursor).collect(keyIfComplete, flags, idStr1, valueStr1, idStr2, valueStr2,
                idStr3, valueStr3, idBA1, valueBA1, idLong1, valueLong1, idLong2, valueLong2,
                idLong3, valueLong3, idInt1, valueInt1, idInt2, valueInt2, idInt3, valueInt3,
                idFloat1, valueFloat1, idDouble1, valueDouble1);
    }

    protected static long collect004000(long cursor, long keyIfComplete, int flags,
                                        int idLong1, long valueLong1, int idLong2, long valueLong2,
                                        int idLong3, long valueLong3, int idLong4, long valueLong4) {
        return forHandle(cursor).collect(keyIfComplete, flags, idLong1, valueLong1, idLong2, valueLong2,
                idLong3, valueLong3, idLong4, valueLong4);
    }
}
