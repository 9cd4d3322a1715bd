// Stands in for ObjectBox's io.objectbox.Box under its R8 name f9.a_2 (the boxes a BoxStore hands
// out), with the R8 method names: c/a/g = getWriter/commitWriter/releaseWriter, d = put,
// e = query, i = removeAll.
package f9;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.query.QueryBuilder;

public class a_2<T> extends storage.EntityBox<T> {
    public a_2(BoxStore store, Class<T> entityClass) {
        super(store, entityClass);
    }

    public Cursor<T> c() {
        return getWriter();
    }

    public void a(Cursor<T> cursor) {
        commitWriter(cursor);
    }

    public void g(Cursor<T> cursor) {
        releaseWriter(cursor);
    }

    public long d(T entity) {
        return put(entity);
    }

    public QueryBuilder<T> e() {
        return query();
    }

    public void i() {
        removeAll();
    }
}
