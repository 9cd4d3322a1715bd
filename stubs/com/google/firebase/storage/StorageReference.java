// Stands in for com.google.firebase.storage.StorageReference (firebase-storage): an object path
// of the FirebaseStorage stand-in, whose object is a file under the storage folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Maps each object path to a file under the storage folder, so each call works on local disk at
 * once instead of over the network. Download URL, metadata, delete and list calls return tasks
 * that are already complete.
 */
public class StorageReference implements Comparable<StorageReference> {

    final FirebaseStorage storage;
    private final String path; // "users/u/images/a.jpg", "" for the root

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    static String clean(String path) {
        StringBuilder out = new StringBuilder();
        for (String part : path.split("/")) {
            if (part.isEmpty() || part.equals(".")) {
                continue;
            }
            if (part.equals("..")) {
                throw new IllegalArgumentException("Invalid storage path: " + path);
            }
            out.append(out.length() == 0 ? "" : "/").append(part);
        }
        return out.toString();
    }

    public StorageReference getRoot() {
        return new StorageReference(storage, "");
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, clean(path + "/" + pathString));
    }

    /** The full path, starting with "/". */
    public String getPath() {
        return "/" + path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    File file() {
        return new File(storage.root, path.replace('/', File.separatorChar));
    }

    public UploadTask putStream(InputStream stream) {
        return new UploadTask(this, stream, -1);
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(this, new ByteArrayInputStream(bytes), bytes.length);
    }

    /**
     * Returns only after the whole copy has finished, because the task transfers in its
     * constructor; the real call returns at once.
     */
    public FileDownloadTask getFile(File destination) {
        return new FileDownloadTask(this, destination);
    }

    /** A file:// Uri of the stored object, which image loading and downloads can open here. */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(StorageException.notFound(this));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    public Task<StorageMetadata> getMetadata() {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(StorageException.notFound(this));
        }
        return Tasks.forResult(new StorageMetadata(this, file.length(), file.lastModified()));
    }

    public Task<Void> delete() {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(StorageException.notFound(this));
        }
        if (!file.delete()) {
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN,
                    "Could not delete " + getPath()));
        }
        return Tasks.forResult(null);
    }

    /** The objects directly in this folder (items) and its sub-folders (prefixes), by name. */
    public Task<ListResult> listAll() {
        List<StorageReference> items = new ArrayList<>();
        List<StorageReference> prefixes = new ArrayList<>();
        File[] files = file().listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.getName().startsWith(".upload-")) {
                    continue; // an upload still being written
                }
                (f.isDirectory() ? prefixes : items).add(child(f.getName()));
            }
        }
        return Tasks.forResult(new ListResult(items, prefixes));
    }

    @Override
    public int compareTo(StorageReference other) {
        return path.compareTo(other.path);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && ((StorageReference) other).path.equals(path)
                && ((StorageReference) other).storage == storage;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "gs://" + FirebaseStorage.BUCKET + "/" + path;
    }
}
