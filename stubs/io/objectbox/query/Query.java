// Stands in for ObjectBox's io.objectbox.query.Query: runs a built query over the box's stored
// rows, in the builder's order (by id when none). R8 names: q = find, r = find(offset, limit),
// t = findFirst; fields b (the box), f (the filter slot, which no builder here sets) and n (the
// query handle), as the inlined remove() reads them.
package io.objectbox.query;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Query<T> {
    private static final AtomicLong nextHandle = new AtomicLong();

    public final f9.a_2<T> b;
    public Object f;
    public final long n = nextHandle.incrementAndGet();
    private final List<QueryBuilder.Condition> conditions;
    private final Comparator<Map.Entry<Long, Map<Integer, Object>>> order;

    Query(io.objectbox.Box<T> box, List<QueryBuilder.Condition> conditions,
          Comparator<Map.Entry<Long, Map<Integer, Object>>> order) {
        this.b = (f9.a_2<T>) box;
        this.conditions = conditions;
        this.order = order;
    }

    private List<Map.Entry<Long, Map<Integer, Object>>> matches() {
        List<Map.Entry<Long, Map<Integer, Object>>> result = new ArrayList<>();
        for (Map.Entry<Long, Map<Integer, Object>> row : b.internalRows()) {
            boolean match = true;
            for (QueryBuilder.Condition condition : conditions) {
                match &= condition.test(row.getKey(), row.getValue());
            }
            if (match) {
                result.add(row);
            }
        }
        if (order != null) {
            result.sort(order);
        }
        return result;
    }

    private void ensureNoFilter() {
        if (f != null) {
            throw new UnsupportedOperationException("Does not work with a filter. Only find() and forEach() support filters.");
        }
    }

    public List<T> find() {
        return find(0, 0);
    }

    /** A limit of 0 means no limit. */
    public List<T> find(long offset, long limit) {
        List<Map.Entry<Long, Map<Integer, Object>>> rows = matches();
        List<T> result = new ArrayList<>();
        for (long i = offset; i < rows.size() && (limit == 0 || i < offset + limit); i++) {
            Map.Entry<Long, Map<Integer, Object>> row = rows.get((int) i);
            result.add(b.internalRead(row.getKey(), row.getValue()));
        }
        return result;
    }

    public T findFirst() {
        ensureNoFilter();
        List<T> first = find(0, 1);
        return first.isEmpty() ? null : first.get(0);
    }

    public T findUnique() {
        ensureNoFilter();
        List<T> found = find(0, 2);
        if (found.size() > 1) {
            throw new IllegalStateException("Query does not have a unique result (more than one result)");
        }
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        ensureNoFilter();
        return matches().size();
    }

    public long remove() {
        ensureNoFilter();
        io.objectbox.Cursor<T> writer = b.getWriter();
        try {
            long removed = nativeRemove(n, writer.c);
            b.commitWriter(writer);
            return removed;
        } finally {
            b.releaseWriter(writer);
        }
    }

    /** Removes the matching rows inside the write transaction of the given cursor. */
    public long nativeRemove(long handle, long cursorHandle) {
        if (handle != n) {
            throw new IllegalArgumentException("Not this query's handle: " + handle);
        }
        long removed = 0;
        for (Map.Entry<Long, Map<Integer, Object>> row : matches()) {
            if (b.internalRemove(cursorHandle, row.getKey())) {
                removed++;
            }
        }
        return removed;
    }

    /** Ends the query; its rows live in the box, so there is nothing of its own to release. */
    public void close() {
    }

    public List<T> q() {
        return find();
    }

    public List<T> r(long offset, long limit) {
        return find(offset, limit);
    }

    public T t() {
        return findFirst();
    }
}
