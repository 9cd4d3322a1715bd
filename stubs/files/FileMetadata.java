/* Stands in for com.dropbox.core.v2.files.FileMetadata: what the local Dropbox store says of a file. */
package files;

import java.io.File;
import java.util.Date;

/**
 * Only four fields; Dropbox's FileMetadata also carries id, rev, clientModified and contentHash.
 */
public class FileMetadata {
    public final String name;
    public final String pathDisplay;
    public final long size;
    public final Date serverModified;

    public FileMetadata(String name, String pathDisplay, long size, Date serverModified) {
        this.name = name;
        this.pathDisplay = pathDisplay;
        this.size = size;
        this.serverModified = serverModified;
    }

    static FileMetadata of(String path, File file) {
        return new FileMetadata(file.getName(), path, file.length(), new Date(file.lastModified()));
    }

    public String getName() { return name; }
    public String getPathDisplay() { return pathDisplay; }
    public long getSize() { return size; }
    public Date getServerModified() { return serverModified; }
}
