package app.dropbox;

import dropbox.DropboxClient;

import app.ui.AppPrefs;

/**
 * Holds the Dropbox client of the stored "accessToken" pref. Logging out clears client, so the next
 * getClient builds one for the token then stored.
 */
public final class AddEventListener {
    public static DropboxClient client;

    private AddEventListener() {
    }

    public static synchronized DropboxClient getClient() {
        String accessToken = AppPrefs.getStringPrefOrNull("accessToken");
        if (accessToken == null || accessToken.isEmpty()) {
            throw new IllegalStateException("Dropbox is not linked: no access token stored");
        }
        if (client == null || !accessToken.equals(client.accessToken)) {
            client = new DropboxClient(accessToken);
        }
        return client;
    }
}
