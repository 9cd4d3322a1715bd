// Stands in for ObjectBox's io.objectbox.model.IdUid (renamed boxmodel.IdUid): an id/uid pair of
// the model, written into the model builder's buffer.
package boxmodel;

import io.objectbox.flatbuffers.FlatBufferBuilder;

public final class IdUid {
    private IdUid() {
    }

    public static int createIdUid(FlatBufferBuilder builder, int id, long uid) {
        builder.putLong(uid);
        builder.putInt(id);
        return builder.offset();
    }
}
