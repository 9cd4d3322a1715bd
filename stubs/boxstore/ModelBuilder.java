// Stands in for ObjectBox's io.objectbox.ModelBuilder (renamed boxstore.ModelBuilder): describes
// the entities and their properties (ids, uids, types, flags, indexes) into the model buffer.
package boxstore;

import boxmodel.IdUid;

import io.objectbox.flatbuffers.FlatBufferBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Entities and their properties are written into one FlatBuffers buffer: a property's table is
 * finished when the next property starts or when entityDone runs, and each builder throws once
 * finished. The last entity, index and relation id fields are only held here, since this stub has
 * no build step that writes them into the model, unlike ObjectBox's ModelBuilder, whose build()
 * writes them with the entity vector.
 */
public class ModelBuilder {
    public final FlatBufferBuilder fbb = new FlatBufferBuilder();
    public final List<Integer> entityOffsets = new ArrayList<>();
    public Integer lastEntityId;
    public Long lastEntityUid;
    public Integer lastIndexId;
    public Long lastIndexUid;
    public Integer lastRelationId;
    public Long lastRelationUid;

    public int createVector(List<Integer> offsets) {
        fbb.startVector(offsets.size());
        for (int i = offsets.size() - 1; i >= 0; i--) {
            fbb.addOffset(offsets.get(i));
        }
        return fbb.endVector();
    }

    public class EntityBuilder {
        private final String name;
        private final List<Integer> propertyOffsets = new ArrayList<>();
        private int id;
        private long uid;
        private int lastPropertyId;
        private long lastPropertyUid;
        private int flags;
        private PropertyBuilder propertyBuilder;
        private boolean finished;

        public EntityBuilder(String name) {
            this.name = name;
        }

        private void checkNotFinished() {
            if (finished) {
                throw new IllegalStateException("Already finished");
            }
        }

        public EntityBuilder id(int id, long uid) {
            checkNotFinished();
            this.id = id;
            this.uid = uid;
            return this;
        }

        public EntityBuilder lastPropertyId(int lastPropertyId, long lastPropertyUid) {
            checkNotFinished();
            this.lastPropertyId = lastPropertyId;
            this.lastPropertyUid = lastPropertyUid;
            return this;
        }

        public EntityBuilder flags(int flags) {
            checkNotFinished();
            this.flags = flags;
            return this;
        }

        private void finishProperty() {
            if (propertyBuilder != null) {
                propertyOffsets.add(propertyBuilder.finish());
                propertyBuilder = null;
            }
        }

        public PropertyBuilder property(String name, int type) {
            checkNotFinished();
            finishProperty();
            propertyBuilder = new PropertyBuilder(name, type);
            return propertyBuilder;
        }

        public ModelBuilder entityDone() {
            checkNotFinished();
            finishProperty();
            finished = true;
            int nameOffset = fbb.createString(name);
            int propertiesOffset = createVector(propertyOffsets);
            fbb.startTable(7);
            fbb.addOffset(1, nameOffset, 0);
            fbb.addOffset(3, propertiesOffset, 0);
            fbb.addStruct(0, IdUid.createIdUid(fbb, id, uid), 0);
            fbb.addStruct(2, IdUid.createIdUid(fbb, lastPropertyId, lastPropertyUid), 0);
            fbb.addInt(4, flags, 0);
            entityOffsets.add(fbb.endTable());
            return ModelBuilder.this;
        }
    }

    public class PropertyBuilder {
        private final String name;
        private final int type;
        private int id;
        private long uid;
        private int indexId;
        private long indexUid;
        public int flags;
        private boolean finished;

        PropertyBuilder(String name, int type) {
            this.name = name;
            this.type = type;
        }

        public void checkNotFinished() {
            if (finished) {
                throw new IllegalStateException("Already finished");
            }
        }

        public PropertyBuilder id(int id, long uid) {
            checkNotFinished();
            this.id = id;
            this.uid = uid;
            return this;
        }

        public PropertyBuilder indexId(int indexId, long indexUid) {
            checkNotFinished();
            this.indexId = indexId;
            this.indexUid = indexUid;
            return this;
        }

        int finish() {
            checkNotFinished();
            finished = true;
            int nameOffset = fbb.createString(name);
            fbb.startTable(9);
            fbb.addOffset(2, nameOffset, 0);
            fbb.addStruct(0, IdUid.createIdUid(fbb, id, uid), 0);
            if (indexId != 0) {
                fbb.addStruct(1, IdUid.createIdUid(fbb, indexId, indexUid), 0);
            }
            fbb.addInt(3, type, 0);
            fbb.addInt(4, flags, 0);
            return fbb.endTable();
        }
    }
}
