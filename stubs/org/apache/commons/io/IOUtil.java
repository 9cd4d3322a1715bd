/*
 * Stands in for the IOUtil.copy(InputStream, OutputStream) the app calls under this package
 * (plexus-utils' IOUtil; commons-io has IOUtils): copies everything, closes neither stream.
 */
package org.apache.commons.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IOUtil {
    private IOUtil() {
    }

    public static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        int n;
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
        }
    }
}
