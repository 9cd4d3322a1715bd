// Stands in for com.google.firebase.firestore.FirebaseFirestore (firebase-firestore): one
// in-process document database for the running application (collections, documents and
// sub-collections of maps), with queries and snapshot listeners that fire on every later change.
// Results and listener events are delivered on the main looper.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;
    private static Object owner;

    /** Document data by full path ("couples/k/memories/m"). */
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Watch> watches = new CopyOnWriteArrayList<>();
    final Handler main = new Handler(Looper.getMainLooper());
    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();

    public static synchronized FirebaseFirestore getInstance() {
        // Documents live only in this object; a new, empty one replaces it whenever
        // FirebaseApp.currentApplication() gives another object, where the real client keeps them
        // on the backend.
        Object app = FirebaseApp.currentApplication();
        if (instance == null || owner != app) {
            instance = new FirebaseFirestore();
            owner = app;
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, Paths.check(collectionPath, true));
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        // Nothing reads the kept settings, and a call after first use still succeeds, where the
        // real client throws IllegalStateException.
        this.settings = settings;
    }

    // R8-named lambda of the real client (a task continuation): hands the task's result on.
    public static Object a(FirebaseFirestore firestore, Task task) {
        return task.getResult();
    }

    // R8-named lambda of the real runTransaction (not used by this stand-in, which has none).
    public static Task c(FirebaseFirestore firestore, Executor executor, Transaction.Function function,
                         com.google.firebase.firestore.core.Transaction transaction) {
        return Tasks.forException(new FirebaseFirestoreException("Transactions are not available here."));
    }

    // ---- storage of documents

    synchronized DocumentSnapshot read(DocumentReference ref) {
        Map<String, Object> data = documents.get(ref.path);
        return new DocumentSnapshot(ref, data == null ? null : Values.copy(data));
    }

    synchronized List<DocumentSnapshot> run(Query query) {
        List<DocumentSnapshot> result = new ArrayList<>();
        String prefix = query.collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> e : documents.tailMap(prefix).entrySet()) {
            if (!e.getKey().startsWith(prefix)) {
                break;
            }
            if (e.getKey().indexOf('/', prefix.length()) >= 0) {
                continue; // a document of a sub-collection
            }
            DocumentSnapshot snapshot = new DocumentSnapshot(
                    new DocumentReference(this, e.getKey()), Values.copy(e.getValue()));
            if (query.matches(snapshot)) {
                result.add(snapshot);
            }
        }
        return query.orderAndLimit(result);
    }

    /** set (merge or not), update (fails on a missing document) and delete (data == null). */
    Task<Void> write(String path, Map<String, Object> data, boolean merge, boolean update) {
        synchronized (this) {
            Map<String, Object> old = documents.get(path);
            if (update && old == null) {
                return Tasks.forException(new FirebaseFirestoreException(
                        "NOT_FOUND: No document to update: " + path));
            }
            if (data == null) {
                documents.remove(path);
            } else {
                Timestamp now = Timestamp.now();
                Map<String, Object> next = (merge || update) && old != null
                        ? Values.copy(old) : new LinkedHashMap<>();
                for (Map.Entry<String, Object> e : data.entrySet()) {
                    if (update) {
                        Values.putPath(next, e.getKey(), e.getValue(), now);
                    } else if (merge) {
                        Values.merge(next, e.getKey(), e.getValue(), now);
                    } else {
                        Values.put(next, e.getKey(), e.getValue(), now);
                    }
                }
                documents.put(path, next);
            }
        }
        for (Watch watch : watches) {
            watch.refresh();
        }
        // The task is complete at once, where the real one waits for the backend to acknowledge
        // the write.
        return Tasks.forResult(null);
    }

    ListenerRegistration watch(DocumentReference document, Query query, EventListener listener) {
        Watch watch = new Watch(document, query, listener);
        watches.add(watch);
        watch.refresh();
        return watch;
    }

    /** A snapshot listener: fires now and after every write that changes what it sees. */
    private final class Watch implements ListenerRegistration {
        final DocumentReference document;
        final Query query;
        final EventListener listener;
        volatile boolean active = true;
        Map<String, DocumentSnapshot> last;
        boolean fired;

        Watch(DocumentReference document, Query query, EventListener listener) {
            this.document = document;
            this.query = query;
            this.listener = listener;
        }

        @SuppressWarnings("unchecked")
        synchronized void refresh() {
            if (!active) {
                return;
            }
            Object event;
            if (document != null) {
                DocumentSnapshot now = read(document);
                DocumentSnapshot before = last == null ? null : last.get(document.path);
                if (fired && before != null && Values.same(before.data, now.data)) {
                    return;
                }
                last = new HashMap<>();
                last.put(document.path, now);
                event = now;
            } else {
                List<DocumentSnapshot> docs = run(query);
                Map<String, DocumentSnapshot> now = new LinkedHashMap<>();
                List<DocumentChange> changes = new ArrayList<>();
                for (DocumentSnapshot doc : docs) {
                    now.put(doc.ref.path, doc);
                    DocumentSnapshot before = last == null ? null : last.get(doc.ref.path);
                    if (before == null) {
                        changes.add(new DocumentChange(DocumentChange.Type.ADDED, doc));
                    } else if (!Values.same(before.data, doc.data)) {
                        changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, doc));
                    }
                }
                if (last != null) {
                    for (DocumentSnapshot before : last.values()) {
                        if (!now.containsKey(before.ref.path)) {
                            changes.add(new DocumentChange(DocumentChange.Type.REMOVED, before));
                        }
                    }
                }
                if (fired && changes.isEmpty()) {
                    return;
                }
                last = now;
                event = new QuerySnapshot(new ArrayList<>(now.values()), changes);
            }
            fired = true;
            main.post(() -> {
                if (active) {
                    // The error argument is always null here; the real client can deliver a
                    // FirebaseFirestoreException, such as on denied access.
                    listener.onEvent(event, null);
                }
            });
        }

        @Override
        public void remove() {
            active = false;
            watches.remove(this);
        }
    }

    /** Firestore values: stored normalized (Long, Double, Timestamp, maps and lists of them). */
    static final class Values {

        static Object normalize(Object value, Timestamp now) {
            // Gives the client's current time at once, where the real client reads a pending
            // server timestamp as null by default until the write commits.
            if (value == FieldValue.SERVER_TIMESTAMP) {
                return now;
            }
            if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                return ((Number) value).longValue();
            }
            if (value instanceof Float) {
                return ((Float) value).doubleValue();
            }
            if (value instanceof Date) {
                return new Timestamp((Date) value);
            }
            if (value instanceof Map) {
                Map<String, Object> map = new LinkedHashMap<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    put(map, String.valueOf(e.getKey()), e.getValue(), now);
                }
                return map;
            }
            // An Object[] becomes a list here, where the real client rejects arrays.
            if (value instanceof Collection || value instanceof Object[]) {
                List<Object> list = new ArrayList<>();
                Iterable<?> items = value instanceof Collection
                        ? (Collection<?>) value : java.util.Arrays.asList((Object[]) value);
                for (Object item : items) {
                    list.add(normalize(item, now));
                }
                return list;
            }
            // Other objects, plain Java objects included, are stored as given, where the real
            // client converts such objects into maps of their properties.
            return value;
        }

        static void put(Map<String, Object> map, String field, Object value, Timestamp now) {
            // Removes the field even in a plain set, where the real client throws
            // IllegalArgumentException unless the write is an update or a merging set.
            if (value == FieldValue.DELETE) {
                map.remove(field);
            } else {
                map.put(field, normalize(value, now));
            }
        }

        /** set with merge: maps merge field by field, everything else replaces. */
        @SuppressWarnings("unchecked")
        static void merge(Map<String, Object> map, String field, Object value, Timestamp now) {
            Object existing = map.get(field);
            if (value instanceof Map && existing instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    merge((Map<String, Object>) existing, String.valueOf(e.getKey()), e.getValue(), now);
                }
            } else {
                put(map, field, value, now);
            }
        }

        /** update: the key is a field path ("a.b" sets b inside map a). */
        @SuppressWarnings("unchecked")
        static void putPath(Map<String, Object> map, String fieldPath, Object value, Timestamp now) {
            String[] parts = fieldPath.split("\\.");
            Map<String, Object> target = map;
            for (int i = 0; i < parts.length - 1; i++) {
                Object child = target.get(parts[i]);
                if (!(child instanceof Map)) {
                    child = new LinkedHashMap<String, Object>();
                    target.put(parts[i], child);
                }
                target = (Map<String, Object>) child;
            }
            put(target, parts[parts.length - 1], value, now);
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> copy(Map<String, Object> map) {
            return (Map<String, Object>) deepCopy(map);
        }

        private static Object deepCopy(Object value) {
            if (value instanceof Map) {
                Map<String, Object> copy = new LinkedHashMap<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    copy.put((String) e.getKey(), deepCopy(e.getValue()));
                }
                return copy;
            }
            if (value instanceof List) {
                List<Object> copy = new ArrayList<>();
                for (Object item : (List<?>) value) {
                    copy.add(deepCopy(item));
                }
                return copy;
            }
            return value;
        }

        static boolean same(Object a, Object b) {
            return a == null ? b == null : a.equals(b);
        }

        static boolean equal(Object a, Object b) {
            if (a instanceof Number && b instanceof Number) {
                return compare(a, b) == 0;
            }
            return same(a, b);
        }

        /** Orders values of one kind; null when the kinds differ (Firestore then never matches). */
        @SuppressWarnings({"unchecked", "rawtypes"})
        static Integer compare(Object a, Object b) {
            if (a instanceof Number && b instanceof Number) {
                if ((a instanceof Long) && (b instanceof Long)) {
                    return Long.compare((Long) a, (Long) b);
                }
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            if (a instanceof Timestamp && b instanceof Timestamp
                    || a instanceof String && b instanceof String
                    || a instanceof Boolean && b instanceof Boolean) {
                return ((Comparable) a).compareTo(b);
            }
            // Lists and maps never order here, so a < or > filter on them matches nothing; the
            // real client also orders arrays and maps.
            return null;
        }
    }

    /** Path checks: a collection path has an odd number of segments, a document path an even one. */
    static final class Paths {
        static String check(String path, boolean collection) {
            // Leading or trailing slashes are rejected and null gives IllegalArgumentException,
            // where the real client drops empty end segments and throws NullPointerException for
            // null.
            if (path == null || path.isEmpty() || path.startsWith("/") || path.endsWith("/")
                    || path.contains("//")) {
                throw new IllegalArgumentException("Invalid path: " + path);
            }
            int segments = path.split("/").length;
            if ((segments % 2 == 1) != collection) {
                throw new IllegalArgumentException("Invalid " + (collection ? "collection" : "document")
                        + " reference. It must have an " + (collection ? "odd" : "even")
                        + " number of segments, but " + path + " has " + segments);
            }
            return path;
        }

        static String lastSegment(String path) {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }
}
