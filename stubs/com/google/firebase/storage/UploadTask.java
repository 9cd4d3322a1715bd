// Stands in for com.google.firebase.storage.UploadTask (firebase-storage): copies the bytes into
// the object's file under the storage folder (written aside, then moved in place), reporting
// progress per chunk.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bytes go into a file under the local storage folder rather than to Firebase Storage, and the
 * snapshot's progress counts bytes written to that file.
 */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    private final StorageReference reference;
    private final InputStream stream;
    private final long totalBytes;

    UploadTask(StorageReference reference, InputStream stream, long totalBytes) {
        this.reference = reference;
        this.stream = stream;
        this.totalBytes = totalBytes;
        run();
    }

    @Override
    TaskSnapshot transfer() throws IOException {
        File target = reference.file();
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        File partial = new File(parent, ".upload-" + target.getName() + "-" + System.nanoTime());
        long done = 0;
        try (InputStream in = stream; OutputStream out = new FileOutputStream(partial)) {
            byte[] buffer = new byte[CHUNK];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                progress(new TaskSnapshot(done, totalBytes, null));
            }
        } catch (IOException e) {
            partial.delete();
            throw e;
        }
        if (target.exists() && !target.delete() || !partial.renameTo(target)) {
            partial.delete();
            throw new IOException("Cannot store " + reference.getPath());
        }
        // The finished snapshot's metadata is made from the local file's length and modification
        // time, where Firebase gets it back from the storage server.
        return new TaskSnapshot(done, done, new StorageMetadata(reference, done, target.lastModified()));
    }

    public class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;
        private final StorageMetadata metadata;

        TaskSnapshot(long bytesTransferred, long totalByteCount, StorageMetadata metadata) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
            this.metadata = metadata;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        /** -1 while a stream of unknown length is still being read. */
        public long getTotalByteCount() {
            return totalByteCount;
        }

        /** The stored object's metadata, once the upload is done. */
        public StorageMetadata getMetadata() {
            return metadata;
        }
    }
}
