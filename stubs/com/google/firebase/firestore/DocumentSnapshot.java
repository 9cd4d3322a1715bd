// Stands in for com.google.firebase.firestore.DocumentSnapshot (firebase-firestore): a read of
// one document of the FirebaseFirestore stand-in (null data when it does not exist).
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.Date;
import java.util.Map;

/**
 * Reads fields from a held map, null for a missing document; typed getters throw when a present
 * value has another type.
 */
public class DocumentSnapshot {

    final DocumentReference ref;
    final Map<String, Object> data;

    DocumentSnapshot(DocumentReference ref, Map<String, Object> data) {
        this.ref = ref;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return ref.getId();
    }

    public DocumentReference getReference() {
        return ref;
    }

    public Map<String, Object> getData() {
        return data == null ? null : FirebaseFirestore.Values.copy(data);
    }

    /** A field, or a dotted path into nested maps; null when missing. */
    public Object get(String field) {
        Object value = data;
        // Empty segments, as in "a..b", just find no key here, whereas Firestore rejects such a
        // path.
        for (String part : field.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(part);
        }
        return value;
    }

    boolean has(String field) {
        Object value = data;
        for (String part : field.split("\\.")) {
            if (!(value instanceof Map) || !((Map<?, ?>) value).containsKey(part)) {
                return false;
            }
            value = ((Map<?, ?>) value).get(part);
        }
        return true;
    }

    public String getString(String field) {
        return typed(field, String.class);
    }

    public Boolean getBoolean(String field) {
        return typed(field, Boolean.class);
    }

    public Long getLong(String field) {
        Number number = typed(field, Number.class);
        return number == null ? null : number.longValue();
    }

    public Timestamp getTimestamp(String field) {
        return typed(field, Timestamp.class);
    }

    public Date getDate(String field) {
        Timestamp timestamp = getTimestamp(field);
        return timestamp == null ? null : timestamp.toDate();
    }

    private <T> T typed(String field, Class<T> type) {
        Object value = get(field);
        if (value != null && !type.isInstance(value)) {
            throw new RuntimeException("Field '" + field + "' is not a " + type.getName());
        }
        return type.cast(value);
    }
}
