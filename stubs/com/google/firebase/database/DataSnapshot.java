// Stands in for com.google.firebase.database.DataSnapshot (firebase-database): the value at a
// location of the FirebaseDatabase stand-in when it was read.
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {

    private final String path;
    private final Object value;

    DataSnapshot(String path, Object value) {
        this.path = path;
        this.value = value;
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return FirebaseDatabase.copy(value);
    }

    /**
     * The real class can map a stored object onto a bean class, but this stub only boxes
     * primitives, converts numbers and casts, so any other mismatch throws DatabaseException.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        // A primitive type (Kotlin's Boolean::class.java is boolean.class) reads as its box.
        Class<?> wanted = type == boolean.class ? Boolean.class : type == long.class ? Long.class
                : type == int.class ? Integer.class : type == double.class ? Double.class : type;
        Object v = value;
        if (v instanceof Number) {
            Number n = (Number) v;
            if (wanted == Long.class) {
                v = n.longValue();
            } else if (wanted == Integer.class) {
                v = n.intValue();
            } else if (wanted == Double.class) {
                v = n.doubleValue();
            }
        }
        if (v != null && !wanted.isInstance(v)) {
            throw new DatabaseException("Failed to convert value of type " + v.getClass().getName()
                    + " to " + type.getName());
        }
        return (T) wanted.cast(v instanceof Map ? FirebaseDatabase.copy(v) : v);
    }

    public DataSnapshot child(String pathString) {
        Object node = value;
        for (String part : DatabaseReference.clean(pathString).split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        }
        return new DataSnapshot(DatabaseReference.clean(path + "/" + pathString), node);
    }
}
