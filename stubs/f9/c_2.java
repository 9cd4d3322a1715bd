// Stands in for ObjectBox's EntityInfo under its R8 name f9.c_2, with the R8 method names the
// entity infos implement.
package f9;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.IdGetter;

public interface c_2<T> extends EntityInfo<T> {
    g9.b_2<T> I();

    f_2<T>[] n();

    Class<T> q();

    g9.a_2<T> t();

    String X();

    @Override
    default String getEntityName() {
        return X();
    }

    @Override
    default Class<T> getEntityClass() {
        return q();
    }

    @Override
    default Property<T>[] getAllProperties() {
        return n();
    }

    @Override
    default IdGetter<T> getIdGetter() {
        return I();
    }

    @Override
    default g9.a_2<T> getCursorFactory() {
        return t();
    }
}
