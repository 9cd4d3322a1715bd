// Stands in for ObjectBox's io.objectbox.BoxStoreBuilder (renamed boxstore.BoxStoreBuilder): the
// model bytes, the entity infos and where the store lives, handed to new BoxStore(builder).
package boxstore;

import io.objectbox.EntityInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BoxStoreBuilder {
    public final byte[] model;
    public final List<EntityInfo<?>> entityInfoList = new ArrayList<>();
    public int maxReaders;
    public Object context;
    public File baseDirectory;
    public File directory;
    public String name;

    public BoxStoreBuilder(byte[] model) {
        if (model == null) {
            throw new IllegalArgumentException("Model may not be null");
        }
        this.model = model;
    }
}
