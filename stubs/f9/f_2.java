// Stands in for ObjectBox's Property under its R8 name f9.f_2.
package f9;

import io.objectbox.EntityInfo;
import io.objectbox.Property;

public class f_2<ENTITY> extends Property<ENTITY> {
    public f_2(EntityInfo<ENTITY> entity, int ordinal, int id, Class<?> type, String name) {
        super(entity, ordinal, id, type, name);
    }

    public f_2(EntityInfo<ENTITY> entity, int ordinal, int id, Class<?> type, String name,
               boolean isId, String dbName) {
        super(entity, ordinal, id, type, name, isId, dbName);
    }
}
