// Stands in for com.google.firebase.firestore.FieldValue (firebase-firestore): the sentinels a
// write puts in place of a value (the write time, or removal of the field).
package com.google.firebase.firestore;

public abstract class FieldValue {

    static final FieldValue SERVER_TIMESTAMP = new FieldValue() { };
    static final FieldValue DELETE = new FieldValue() { };

    FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }

    public static FieldValue delete() {
        return DELETE;
    }
}
