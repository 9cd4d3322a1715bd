/*
 * Fetches the current account through the client's users endpoint on a background thread, then
 * hands it to a Callback on the main thread. A DbxException is kept in the error field, which
 * onPostExecute checks first, so exactly one callback method runs per execution.
 */
package app.backup;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;

import dropbox.DropboxClient;
import users.Account;

public class AccountFetchTask extends AsyncTask<Void, Void, Account> {

    public final DropboxClient client;
    public final Callback callback;
    public Exception error;

    public interface Callback {
        void onAccount(Account account);
        void onError(Exception error);
    }

    public AccountFetchTask(DropboxClient client, Callback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onPostExecute(Account account) {
        super.onPostExecute(account);
        if (error != null) {
            callback.onError(error);
        } else {
            callback.onAccount(account);
        }
    }

    @Override
    public Account doInBackground(Void... params) {

        try {
            return client.users.getCurrentAccount();
        } catch (DbxException e) {
            // Kept for onPostExecute, which AsyncTask runs on the main thread after this method
            // returns.
            this.error = e;
            return null;
        }
    }
}
