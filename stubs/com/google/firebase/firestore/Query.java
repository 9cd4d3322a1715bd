// Stands in for com.google.firebase.firestore.Query (firebase-firestore): the documents of one
// collection filtered (==, in, <, <=, >, >=), ordered and limited as Firestore does, run against
// the in-process database of the FirebaseFirestore stand-in.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Object[]> filters;   // {field, op, value}
    private final List<Object[]> orders;    // {field, Direction}
    private final long limit;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, new ArrayList<>(), new ArrayList<>(), -1);
    }

    private Query(FirebaseFirestore firestore, String collectionPath, List<Object[]> filters,
                  List<Object[]> orders, long limit) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, "==", value);
    }

    /**
     * An empty list matches nothing and any length passes, where the real client throws
     * IllegalArgumentException for an empty or oversized list.
     */
    public Query whereIn(String field, List<? extends Object> values) {
        return where(field, "in", values);
    }

    public Query whereLessThan(String field, Object value) {
        return where(field, "<", value);
    }

    public Query whereGreaterThan(String field, Object value) {
        return where(field, ">", value);
    }

    public Query orderBy(String field, Direction direction) {
        List<Object[]> next = new ArrayList<>(orders);
        next.add(new Object[]{field, direction});
        return new Query(firestore, collectionPath, filters, next, limit);
    }

    public Query limit(long limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        }
        return new Query(firestore, collectionPath, filters, orders, limit);
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> docs = firestore.run(this);
        List<DocumentChange> changes = new ArrayList<>();
        for (DocumentSnapshot doc : docs) {
            changes.add(new DocumentChange(DocumentChange.Type.ADDED, doc));
        }
        return Tasks.forResult(new QuerySnapshot(docs, changes));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.watch(null, this, listener);
    }

    // R8-named lambda of the real client (the continuation of get()): hands the result on.
    public static Object b(Query query, Task task) {
        return task.getResult();
    }

    private Query where(String field, String op, Object value) {
        Object bound = FirebaseFirestore.Values.normalize(value, Timestamp.now());
        List<Object[]> next = new ArrayList<>(filters);
        next.add(new Object[]{field, op, bound});
        return new Query(firestore, collectionPath, next, orders, limit);
    }

    boolean matches(DocumentSnapshot doc) {
        for (Object[] filter : filters) {
            String field = (String) filter[0];
            if (!doc.has(field)) {
                return false;
            }
            Object value = doc.get(field);
            Object bound = filter[2];
            switch ((String) filter[1]) {
                case "==":
                    if (!FirebaseFirestore.Values.equal(value, bound)) {
                        return false;
                    }
                    break;
                case "in": {
                    boolean any = false;
                    for (Object item : (List<?>) bound) {
                        any |= FirebaseFirestore.Values.equal(value, item);
                    }
                    if (!any) {
                        return false;
                    }
                    break;
                }
                default: {
                    Integer c = FirebaseFirestore.Values.compare(value, bound);
                    String op = (String) filter[1];
                    if (c == null || op.equals("<") && c >= 0 || op.equals(">") && c <= 0) {
                        return false;
                    }
                }
            }
        }
        for (Object[] order : orders) {
            if (!doc.has((String) order[0])) {
                return false; // Firestore leaves out documents without the ordered field
            }
        }
        return true;
    }

    List<DocumentSnapshot> orderAndLimit(List<DocumentSnapshot> docs) {
        // Sorts by the given orderBy fields only; the real client first orders by any
        // inequality-filtered field and breaks ties by document path in the last orderBy's
        // direction.
        Collections.sort(docs, (x, y) -> {
            for (Object[] order : orders) {
                Integer c = FirebaseFirestore.Values.compare(x.get((String) order[0]), y.get((String) order[0]));
                // Values of different kinds tie here, where the real client orders them by kind,
                // such as numbers before strings.
                int r = c == null ? 0 : c;
                if (r != 0) {
                    return order[1] == Direction.DESCENDING ? -r : r;
                }
            }
            return x.getId().compareTo(y.getId());
        });
        if (limit >= 0 && docs.size() > limit) {
            return new ArrayList<>(docs.subList(0, (int) limit));
        }
        return docs;
    }
}
