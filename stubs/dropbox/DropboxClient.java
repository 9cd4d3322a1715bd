/*
 * Stands in for the Dropbox API v2 client (com.dropbox.core.v2.DbxClientV2) together with the
 * Dropbox server, which can't be reached here: an account's files are kept in a folder of this
 * machine, one folder per access token, under the folder named by the system property
 * "dropbox.local.root" (default: <java.io.tmpdir>/dropbox-local).
 */
package dropbox;

import java.io.File;

import files.FilesRequests;
import users.UsersRequests;

public class DropboxClient {
    public final FilesRequests files;
    public final UsersRequests users;
    public final String accessToken;
    public final File root;

    public DropboxClient(String accessToken) {
        this(accessToken, new File(System.getProperty("dropbox.local.root",
                new File(System.getProperty("java.io.tmpdir"), "dropbox-local").getPath())));
    }

    public DropboxClient(String accessToken, File storeDir) {
        if (accessToken == null || accessToken.isEmpty()) {
            throw new IllegalArgumentException("accessToken");
        }
        this.accessToken = accessToken;
        this.root = new File(storeDir, accountId(accessToken));
        this.files = new FilesRequests(root);
        this.users = new UsersRequests(accessToken, accountId(accessToken));
    }

    /** The account id of a token: a stable hex digest of it. */
    public static String accountId(String accessToken) {
        return "dbid_" + Integer.toHexString(accessToken.hashCode());
    }
}
