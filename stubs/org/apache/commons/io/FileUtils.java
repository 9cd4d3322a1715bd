/*
 * Stands in for org.apache.commons.io.FileUtils with the members the app calls. copyFile is
 * commons-io's; filename and extension are the plexus-utils FileUtils helpers the code calls under
 * this class name, which no served commons-io has.
 */
package org.apache.commons.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {
    private FileUtils() {
    }

    /** Copies srcFile to destFile (parent folders made, an existing file overwritten, date kept). */
    public static void copyFile(File srcFile, File destFile) throws IOException {
        if (srcFile == null || destFile == null) {
            throw new NullPointerException("Source and destination must not be null");
        }
        if (!srcFile.exists()) {
            throw new java.io.FileNotFoundException("Source '" + srcFile + "' does not exist");
        }
        if (srcFile.isDirectory()) {
            throw new IOException("Source '" + srcFile + "' exists but is a directory");
        }
        if (srcFile.getCanonicalPath().equals(destFile.getCanonicalPath())) {
            throw new IOException("Source '" + srcFile + "' and destination '" + destFile + "' are the same");
        }
        File parent = destFile.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Destination '" + parent + "' directory cannot be created");
        }
        try (InputStream in = new FileInputStream(srcFile); OutputStream out = new FileOutputStream(destFile)) {
            IOUtil.copy(in, out);
        }
        if (srcFile.length() != destFile.length()) {
            throw new IOException("Failed to copy full contents from '" + srcFile + "' to '" + destFile + "'");
        }
        destFile.setLastModified(srcFile.lastModified());
    }

    /** The part of a path after its last separator: "/a/b/c.jpg" gives "c.jpg". */
    public static String filename(String filename) {
        int i = filename.lastIndexOf(File.separatorChar);
        return filename.substring(i + 1);
    }

    /** The extension of a path without the dot, or "" when its file name has none. */
    public static String extension(String filename) {
        int lastSep = filename.lastIndexOf(File.separatorChar);
        int lastDot;
        if (lastSep < 0) {
            lastDot = filename.lastIndexOf('.');
        } else {
            lastDot = filename.substring(lastSep + 1).lastIndexOf('.');
            if (lastDot >= 0) {
                lastDot += lastSep + 1;
            }
        }
        if (lastDot >= 0 && lastDot > lastSep) {
            return filename.substring(lastDot + 1);
        }
        return "";
    }
}
