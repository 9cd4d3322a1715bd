// Stands in for ObjectBox's io.objectbox.Box: reads and writes one entity class of a BoxStore.
// Writes go through the entity's own cursor (its put hands the values over); reads rebuild
// entities with their no-argument constructor and set each field named by the entity info's
// properties. The store hands out boxes as f9.a_2, the R8 name, which also carries the R8 method
// names.
package io.objectbox;

import io.objectbox.query.QueryBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Box<T> {
    private final BoxStore store;
    private final Class<T> entityClass;
    private final EntityInfo<T> info;
    private Constructor<T> constructor;
    private Map<String, Field> fields;

    protected Box(BoxStore store, Class<T> entityClass) {
        this.store = store;
        this.entityClass = entityClass;
        this.info = store.entityInfo(entityClass);
    }

    public BoxStore getStore() {
        return store;
    }

    public Class<T> getEntityClass() {
        return entityClass;
    }

    public Cursor<T> getWriter() {
        Transaction tx = store.beginTx(false);
        return info.getCursorFactory().a(tx, Cursor.newHandle(), store);
    }

    public void commitWriter(Cursor<T> cursor) {
        cursor.getTx().commit();
    }

    public void releaseWriter(Cursor<T> cursor) {
        cursor.close();
        cursor.getTx().close();
    }

    public long put(T entity) {
        Cursor<T> cursor = getWriter();
        try {
            long id = cursor.put(entity);
            commitWriter(cursor);
            return id;
        } finally {
            releaseWriter(cursor);
        }
    }

    public void put(Collection<T> entities) {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        Cursor<T> cursor = getWriter();
        try {
            for (T entity : entities) {
                cursor.put(entity);
            }
            commitWriter(cursor);
        } finally {
            releaseWriter(cursor);
        }
    }

    public boolean remove(long id) {
        Cursor<T> cursor = getWriter();
        try {
            boolean removed = store.removeRow(cursor.getTx(), info.getEntityName(), id);
            commitWriter(cursor);
            return removed;
        } finally {
            releaseWriter(cursor);
        }
    }

    public void remove(T entity) {
        Cursor<T> cursor = getWriter();
        try {
            store.removeRow(cursor.getTx(), info.getEntityName(), cursor.getId(entity));
            commitWriter(cursor);
        } finally {
            releaseWriter(cursor);
        }
    }

    public void removeAll() {
        Cursor<T> cursor = getWriter();
        try {
            for (Long id : new ArrayList<>(store.table(info.getEntityName()).rows.keySet())) {
                store.removeRow(cursor.getTx(), info.getEntityName(), id);
            }
            commitWriter(cursor);
        } finally {
            releaseWriter(cursor);
        }
    }

    public long count() {
        return internalRows().size();
    }

    public T get(long id) {
        Transaction tx = store.beginTx(true);
        try {
            Map<Integer, Object> row = store.table(info.getEntityName()).rows.get(id);
            return row == null ? null : internalRead(id, row);
        } finally {
            tx.close();
        }
    }

    public List<T> getAll() {
        List<T> all = new ArrayList<>();
        for (Map.Entry<Long, Map<Integer, Object>> row : internalRows()) {
            all.add(internalRead(row.getKey(), row.getValue()));
        }
        return all;
    }

    public QueryBuilder<T> query() {
        store.checkOpen();
        return new QueryBuilder<>(this);
    }

    /** The committed rows (id and property values), in id order; for queries. */
    public List<Map.Entry<Long, Map<Integer, Object>>> internalRows() {
        Transaction tx = store.beginTx(true);
        try {
            return new ArrayList<>(store.table(info.getEntityName()).rows.entrySet());
        } finally {
            tx.close();
        }
    }

    /** Removes a row inside the write transaction of the given cursor handle; for queries. */
    public boolean internalRemove(long cursorHandle, long id) {
        return store.removeRow(Cursor.forHandle(cursorHandle).getTx(), info.getEntityName(), id);
    }

    /** Builds the entity stored under id from its property values. */
    public synchronized T internalRead(long id, Map<Integer, Object> row) {
        try {
            if (constructor == null) {
                // Entities need a declared no-argument constructor; ObjectBox can also build an
                // entity through a constructor that takes all its properties, which this stub does
                // not.
                constructor = entityClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                fields = new HashMap<>();
                for (Class<?> c = entityClass; c != null; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        field.setAccessible(true);
                        fields.putIfAbsent(field.getName(), field);
                    }
                }
            }
            T entity = constructor.newInstance();
            for (Property<T> property : info.getAllProperties()) {
                Field field = fields.get(property.name);
                if (field != null) {
                    setField(entity, field, property.isId ? Long.valueOf(id) : row.get(property.id));
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not read " + entityClass.getName() + " " + id, e);
        }
    }

    private static void setField(Object entity, Field field, Object value) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (value == null && type.isPrimitive()) {
            value = 0L;
        }
        if (value == null) {
            field.set(entity, null);
        } else if (type == long.class || type == Long.class) {
            field.set(entity, ((Number) value).longValue());
        } else if (type == int.class || type == Integer.class) {
            field.set(entity, ((Number) value).intValue());
        } else if (type == short.class || type == Short.class) {
            field.set(entity, ((Number) value).shortValue());
        } else if (type == byte.class || type == Byte.class) {
            field.set(entity, ((Number) value).byteValue());
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(entity, ((Number) value).longValue() != 0);
        } else if (type == double.class || type == Double.class) {
            field.set(entity, ((Number) value).doubleValue());
        } else if (type == float.class || type == Float.class) {
            field.set(entity, ((Number) value).floatValue());
        } else {
            field.set(entity, value);
        }
    }
}
