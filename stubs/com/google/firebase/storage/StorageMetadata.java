// Stands in for com.google.firebase.storage.StorageMetadata (firebase-storage): size, name and
// times of a stored object.
package com.google.firebase.storage;

/**
 * Carries only size, name, path and update time, without the real metadata's content type, hashes
 * or custom metadata.
 */
public class StorageMetadata {

    private final StorageReference reference;
    private final long sizeBytes;
    private final long updatedTimeMillis;

    StorageMetadata(StorageReference reference, long sizeBytes, long updatedTimeMillis) {
        this.reference = reference;
        this.sizeBytes = sizeBytes;
        this.updatedTimeMillis = updatedTimeMillis;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public String getName() {
        return reference.getName();
    }

    public String getPath() {
        return reference.getPath().substring(1);
    }

    public long getUpdatedTimeMillis() {
        return updatedTimeMillis;
    }

    public StorageReference getReference() {
        return reference;
    }
}
