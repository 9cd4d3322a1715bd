// Stands in for ObjectBox's io.objectbox.Transaction: one transaction on a BoxStore. It holds the
// store's lock while open; commit writes the store's file, and closing a write transaction that
// changed rows without a commit rolls the store back to its file.
package io.objectbox;

import java.io.Closeable;

public class Transaction implements Closeable {
    final BoxStore store;
    private final boolean readOnly;
    private boolean closed;
    boolean changed;

    Transaction(BoxStore store, boolean readOnly) {
        this.store = store;
        this.readOnly = readOnly;
        store.checkOpen();
        store.lock.lock();
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isClosed() {
        return closed;
    }

    public void commit() {
        if (readOnly) {
            throw new IllegalStateException("Read transactions may not be committed");
        }
        store.persist();
        changed = false;
    }

    public void abort() {
        store.load();
        changed = false;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        try {
            if (changed) {
                abort();
            }
        } finally {
            closed = true;
            store.lock.unlock();
        }
    }
}
