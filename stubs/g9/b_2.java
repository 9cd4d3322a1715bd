// Stands in for ObjectBox's IdGetter under its R8 name g9.b_2. The entity infos' id getters
// declare no body, so this one reads the entity's @Id field.
package g9;

import io.objectbox.annotation.Id;
import io.objectbox.internal.IdGetter;

import java.lang.reflect.Field;

public interface b_2<T> extends IdGetter<T> {
    @Override
    default long getId(T entity) {
        for (Class<?> c = entity.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Id.class)) {
                    try {
                        field.setAccessible(true);
                        return field.getLong(entity);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("No @Id field in " + entity.getClass().getName());
    }
}
