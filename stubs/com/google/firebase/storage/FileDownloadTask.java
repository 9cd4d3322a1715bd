// Stands in for com.google.firebase.storage.FileDownloadTask (firebase-storage): copies a stored
// object into a local file, reporting progress per chunk.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the stored object's file straight into the destination file, reporting a snapshot after
 * each chunk.
 */
public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    private final StorageReference reference;
    private final File destination;

    FileDownloadTask(StorageReference reference, File destination) {
        this.reference = reference;
        this.destination = destination;
        // The whole copy runs here, on the caller's thread, so getFile returns only once the task
        // has finished; the real task downloads in the background.
        run();
    }

    @Override
    TaskSnapshot transfer() throws IOException, StorageException {
        File source = reference.file();
        if (!source.isFile()) {
            throw StorageException.notFound(reference);
        }
        long total = source.length();
        long done = 0;
        File parent = destination.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[CHUNK];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                progress(new TaskSnapshot(done, total));
            }
        }
        return new TaskSnapshot(done, total);
    }

    public class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
