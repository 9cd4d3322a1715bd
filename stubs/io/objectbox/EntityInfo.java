// Stands in for ObjectBox's io.objectbox.EntityInfo: what the store knows of one entity class.
// The entity infos implement it through its R8 name f9.c_2.
package io.objectbox;

import io.objectbox.internal.IdGetter;

public interface EntityInfo<T> {
    String getEntityName();

    Class<T> getEntityClass();

    Property<T>[] getAllProperties();

    IdGetter<T> getIdGetter();

    g9.a_2<T> getCursorFactory();
}
