// Stands in for the FlatBufferBuilder ObjectBox bundles (io.objectbox.flatbuffers), with the calls
// the model set-up makes. It does not lay out a real flatbuffer: it writes each call as a record
// into a byte stream, and offsets are positions in that stream.
package io.objectbox.flatbuffers;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public class FlatBufferBuilder {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    private int record(char tag, long... values) {
        try {
            out.writeByte(tag);
            for (long value : values) {
                out.writeLong(value);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return offset();
    }

    public int offset() {
        return out.size();
    }

    public int createString(String s) {
        try {
            out.writeByte('S');
            out.writeUTF(s);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return offset();
    }

    public void startTable(int numFields) {
        record('T', numFields);
    }

    /**
     * defaultValue is ignored here and in addInt, addLong and addStruct, so every field is
     * recorded, while the real FlatBufferBuilder leaves out a field whose value equals its default
     * unless forceDefaults is set.
     */
    public void addOffset(int field, int offset, int defaultValue) {
        record('O', field, offset);
    }

    public void addInt(int field, int value, int defaultValue) {
        record('I', field, value);
    }

    public void addLong(int field, long value, long defaultValue) {
        record('L', field, value);
    }

    public void addStruct(int field, int offset, int defaultValue) {
        record('s', field, offset);
    }

    public int endTable() {
        return record('E');
    }

    public void putInt(int value) {
        record('i', value);
    }

    public void putLong(long value) {
        record('l', value);
    }

    public void startVector(int numElements) {
        record('V', numElements);
    }

    public void addOffset(int offset) {
        record('o', offset);
    }

    public int endVector() {
        return record('v');
    }

    public void finish(int rootTable) {
        record('F', rootTable);
    }

    public byte[] sizedByteArray() {
        return bytes.toByteArray();
    }
}
