// Stands in for com.google.firebase.firestore.DocumentReference (firebase-firestore): one
// document of the FirebaseFirestore stand-in's in-process database.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {

    final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return FirebaseFirestore.Paths.lastSegment(path);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore,
                FirebaseFirestore.Paths.check(path + "/" + collectionPath, true));
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(firestore.read(this));
    }

    public Task<Void> set(Object data) {
        return firestore.write(path, asMap(data), false, false);
    }

    public Task<Void> set(Object data, SetOptions options) {
        return firestore.write(path, asMap(data), options.merge, false);
    }

    public Task<Void> update(Map<String, Object> data) {
        return firestore.write(path, new LinkedHashMap<>(data), false, true);
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return update(data);
    }

    public Task<Void> delete() {
        return firestore.write(path, null, false, false);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.watch(this, null, listener);
    }

    // R8-named lambda of the real client (the continuation of get()): hands the result on.
    public static Object c(DocumentReference ref, Task task) {
        return task.getResult();
    }

    /**
     * The real set accepts a bean and stores its properties, but this stub takes only a Map and
     * throws IllegalArgumentException for anything else, null included.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object data) {
        if (!(data instanceof Map)) {
            throw new IllegalArgumentException("Only maps are stored by this stand-in, not "
                    + (data == null ? "null" : data.getClass().getName()));
        }
        return (Map<String, Object>) data;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DocumentReference && ((DocumentReference) other).path.equals(path)
                && ((DocumentReference) other).firestore == firestore;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
