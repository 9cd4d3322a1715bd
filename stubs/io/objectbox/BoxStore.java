// Stands in for ObjectBox's io.objectbox.BoxStore (the real one needs a native library not served
// for every CPU). The store lives in its directory: every committed transaction rewrites
// data.mdb there with all entities' rows (property id -> value, keyed by id) and the last id
// handed out per entity; opening reads it back, so copying the directory's data.mdb carries the
// data. lock.mdb marks the directory as a store's. boxFor/getBox/j (R8) give an entity's box;
// isFileOpenSync is also reachable as C (R8), and z is the open-files checker thread slot.
package io.objectbox;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class BoxStore implements Closeable {
    private static final int FILE_MAGIC = 0x0B0C5701;
    private static final Set<String> openFiles = new HashSet<>();
    /** The thread checking for a still open store file, under its R8 name. */
    public static Thread z;

    /**
     * Every transaction, read-only ones included, takes this one lock, so readers wait for each
     * other and for a writer, whereas ObjectBox runs read transactions in parallel with a write.
     */
    final ReentrantLock lock = new ReentrantLock();
    private final File directory;
    private final String canonicalPath;
    private final Map<Class<?>, EntityInfo<?>> entityInfos = new LinkedHashMap<>();
    private final Map<Class<?>, f9.a_2<?>> boxes = new ConcurrentHashMap<>();
    private final Map<String, Table> tables = new LinkedHashMap<>();
    private volatile boolean closed;

    /** Rows of one entity and the last id handed out for it. */
    static final class Table {
        long lastId;
        final TreeMap<Long, Map<Integer, Object>> rows = new TreeMap<>();
    }

    public BoxStore(boxstore.BoxStoreBuilder builder) {
        File dir = builder.directory;
        if (dir == null) {
            File base = builder.baseDirectory != null ? builder.baseDirectory : new File("objectbox");
            dir = new File(base, builder.name != null ? builder.name : "objectbox");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new RuntimeException("Could not create directory: " + dir.getAbsolutePath());
        }
        if (!dir.isDirectory()) {
            throw new RuntimeException("Is not a directory: " + dir.getAbsolutePath());
        }
        directory = dir;
        try {
            canonicalPath = dir.getCanonicalPath();
            // The lock file is only created empty here and is never locked or read, unlike the
            // lock file of the engine under ObjectBox; the only guard against a second store is
            // openFiles, which covers stores opened in this process.
            new File(dir, "lock.mdb").createNewFile();
        } catch (IOException e) {
            throw new RuntimeException("Could not open store directory " + dir.getAbsolutePath(), e);
        }
        for (EntityInfo<?> info : builder.entityInfoList) {
            entityInfos.put(info.getEntityClass(), info);
        }
        synchronized (openFiles) {
            if (openFiles.contains(canonicalPath)) {
                throw new IllegalStateException("Another BoxStore is still open for this directory: "
                        + canonicalPath);
            }
            load();
            openFiles.add(canonicalPath);
        }
    }

    /** Whether a store is open on the directory; runFinalization has nothing to finalize here. */
    public static boolean isFileOpenSync(String canonicalPath, boolean runFinalization) {
        synchronized (openFiles) {
            return openFiles.contains(canonicalPath);
        }
    }

    public static boolean C(String canonicalPath, boolean runFinalization) {
        return isFileOpenSync(canonicalPath, runFinalization);
    }

    public File getDirectory() {
        return directory;
    }

    @SuppressWarnings("unchecked")
    <T> EntityInfo<T> entityInfo(Class<T> entityClass) {
        EntityInfo<T> info = (EntityInfo<T>) entityInfos.get(entityClass);
        if (info == null) {
            throw new IllegalArgumentException(entityClass + " is not a known entity");
        }
        return info;
    }

    @SuppressWarnings("unchecked")
    public <T> f9.a_2<T> boxFor(Class<T> entityClass) {
        checkOpen();
        return (f9.a_2<T>) boxes.computeIfAbsent(entityClass, c -> new f9.a_2<>(this, entityClass));
    }

    public <T> f9.a_2<T> getBox(Class<T> entityClass) {
        return boxFor(entityClass);
    }

    public <T> f9.a_2<T> j(Class<T> entityClass) {
        return boxFor(entityClass);
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        lock.lock();
        try {
            if (closed) {
                return;
            }
            closed = true;
            tables.clear();
        } finally {
            lock.unlock();
        }
        synchronized (openFiles) {
            openFiles.remove(canonicalPath);
        }
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("Store is closed");
        }
    }

    Transaction beginTx(boolean readOnly) {
        return new Transaction(this, readOnly);
    }

    Table table(String entityName) {
        return tables.computeIfAbsent(entityName, n -> new Table());
    }

    long putRow(Transaction tx, String entityName, long id, Map<Integer, Object> values) {
        Table table = table(entityName);
        if (id == 0) {
            id = ++table.lastId;
        } else if (id > table.lastId) {
            throw new IllegalArgumentException("ID is higher or equal to internal ID sequence: " + id
                    + " (vs. " + table.lastId + "). Use ID 0 (zero) to insert new entities.");
        }
        table.rows.put(id, values);
        tx.changed = true;
        return id;
    }

    boolean removeRow(Transaction tx, String entityName, long id) {
        boolean removed = table(entityName).rows.remove(id) != null;
        tx.changed |= removed;
        return removed;
    }

    /** Reads the committed rows back from data.mdb (none when the file does not exist yet). */
    void load() {
        tables.clear();
        File file = new File(directory, "data.mdb");
        if (!file.exists()) {
            return;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            // The file is this stub's own record format, so a data.mdb written by ObjectBox itself
            // fails this check and the constructor throws.
            if (in.readInt() != FILE_MAGIC) {
                throw new IOException("Not a store file: " + file);
            }
            for (int t = in.readInt(); t > 0; t--) {
                Table table = table(in.readUTF());
                table.lastId = in.readLong();
                for (int r = in.readInt(); r > 0; r--) {
                    long id = in.readLong();
                    Map<Integer, Object> values = new HashMap<>();
                    for (int p = in.readInt(); p > 0; p--) {
                        int propertyId = in.readInt();
                        switch (in.readByte()) {
                            case 'L': values.put(propertyId, in.readLong()); break;
                            case 'D': values.put(propertyId, in.readDouble()); break;
                            case 'S':
                                byte[] chars = new byte[in.readInt()];
                                in.readFully(chars);
                                values.put(propertyId, new String(chars, StandardCharsets.UTF_8));
                                break;
                            default:
                                byte[] bytes = new byte[in.readInt()];
                                in.readFully(bytes);
                                values.put(propertyId, bytes);
                        }
                    }
                    table.rows.put(id, values);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Could not read " + file, e);
        }
    }

    /** Writes all rows to data.mdb, through a temporary file so a failed write keeps the old one. */
    void persist() {
        File file = new File(directory, "data.mdb");
        File tmp = new File(directory, "data.mdb.tmp");
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
            // Each commit rewrites every table in full, whatever the transaction changed, so
            // commit time grows with the whole store, unlike ObjectBox, which writes only what
            // changed.
            out.writeInt(FILE_MAGIC);
            out.writeInt(tables.size());
            for (Map.Entry<String, Table> entry : tables.entrySet()) {
                out.writeUTF(entry.getKey());
                out.writeLong(entry.getValue().lastId);
                out.writeInt(entry.getValue().rows.size());
                for (Map.Entry<Long, Map<Integer, Object>> row : entry.getValue().rows.entrySet()) {
                    out.writeLong(row.getKey());
                    out.writeInt(row.getValue().size());
                    for (Map.Entry<Integer, Object> value : row.getValue().entrySet()) {
                        out.writeInt(value.getKey());
                        Object v = value.getValue();
                        if (v instanceof String) {
                            byte[] chars = ((String) v).getBytes(StandardCharsets.UTF_8);
                            out.writeByte('S');
                            out.writeInt(chars.length);
                            out.write(chars);
                        } else if (v instanceof Double) {
                            out.writeByte('D');
                            out.writeDouble((Double) v);
                        } else if (v instanceof Number) {
                            out.writeByte('L');
                            out.writeLong(((Number) v).longValue());
                        } else {
                            out.writeByte('B');
                            out.writeInt(((byte[]) v).length);
                            out.write((byte[]) v);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Could not write " + file, e);
        }
        try {
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new RuntimeException("Could not write " + file, e);
        }
    }
}
