// Stands in for ObjectBox's io.objectbox.internal.IdGetter: reads the id of an entity.
package io.objectbox.internal;

public interface IdGetter<T> {
    long getId(T entity);
}
