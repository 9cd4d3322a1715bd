// Stands in for ObjectBox's io.objectbox.Box under the renamed name database.EntityBox.
package database;

import io.objectbox.Box;
import io.objectbox.BoxStore;

public class EntityBox<T> extends Box<T> {
    protected EntityBox(BoxStore store, Class<T> entityClass) {
        super(store, entityClass);
    }
}
