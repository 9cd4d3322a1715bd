/*
 * Stands in for com.dropbox.core.v2.files.DbxUserFilesRequests: upload and download of files kept
 * in a local folder (see dropbox.DropboxClient) instead of on the Dropbox server.
 */
package files;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilesRequests {
    private final File root;

    public FilesRequests(File root) {
        this.root = root;
    }

    File fileFor(String path) throws DbxException {
        // Only paths starting with a slash are accepted, so Dropbox's id: and rev: path forms are
        // refused as malformed.
        if (path == null || !path.startsWith("/") || path.contains("..")) {
            throw new DbxException("path/malformed_path/: " + path);
        }
        return new File(root, path.substring(1));
    }

    public UploadBuilder uploadBuilder(String path) {
        return new UploadBuilder(this, path);
    }

    /** Throws like the server's path/not_found error when nothing is stored at path. */
    public DbxDownloader<FileMetadata> download(String path) throws DbxException {
        File file = fileFor(path);
        if (!file.isFile()) {
            throw new DbxException("path/not_found/: " + path);
        }
        try {
            return new DbxDownloader<>(FileMetadata.of(path, file), new FileInputStream(file));
        } catch (IOException e) {
            throw new DbxException(e.getMessage(), e);
        }
    }

    public static class UploadBuilder {
        private final FilesRequests requests;
        private final String path;
        private WriteMode mode = WriteMode.ADD;

        UploadBuilder(FilesRequests requests, String path) {
            this.requests = requests;
            this.path = path;
        }

        public UploadBuilder withMode(WriteMode mode) {
            this.mode = mode;
            return this;
        }

        /**
         * This builder offers no autorename, so in ADD mode an existing file always gives a
         * conflict error, as Dropbox does when autorename is off.
         */
        public FileMetadata uploadAndFinish(InputStream in) throws DbxException, IOException {
            File file = requests.fileFor(path);
            if (mode == WriteMode.ADD && file.exists()) {
                throw new DbxException("path/conflict/file/: " + path);
            }
            file.getParentFile().mkdirs();
            File part = new File(file.getPath() + ".part");
            try (OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            if (file.exists() && !file.delete() || !part.renameTo(file)) {
                throw new IOException("Could not store " + path);
            }
            return FileMetadata.of(path, file);
        }
    }
}
