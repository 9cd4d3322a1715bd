package app.dropbox;

import app.ui.AppPrefs;
import dropbox.DropboxClient;

/**
 * Holds the app's Dropbox client, built from the access token saved under "accessToken" the first
 * time it is asked for. Logging out sets client back to null, so the next sign-in builds a new one.
 */
public class AddEventListener {

    public static DropboxClient client;

    public static synchronized DropboxClient getClient() {
        if (client == null) {
            client = new DropboxClient(AppPrefs.getStringPrefOrNull("accessToken"));
        }
        return client;
    }
}
