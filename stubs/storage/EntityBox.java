// Stands in for ObjectBox's io.objectbox.Box under the renamed name storage.EntityBox.
package storage;

import io.objectbox.BoxStore;

public class EntityBox<T> extends database.EntityBox<T> {
    protected EntityBox(BoxStore store, Class<T> entityClass) {
        super(store, entityClass);
    }
}
