/*
 * Uploads one local file to the Dropbox root under its own file name, overwriting any existing
 * entry, then reports the metadata or an error to a Callback on the main thread. Failures are
 * recorded in the error field, which onPostExecute checks before looking at the result.
 */
package app.backup;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.DbxException;

import dropbox.DropboxClient;
import files.FileMetadata;
import files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUploadTask extends AsyncTask<String, Void, FileMetadata> {

    public final DropboxClient client;
    public final Callback callback;
    public Exception error;

    public interface Callback {
        void onUploaded(FileMetadata result);
        void onError(Exception error);
    }

    public FileUploadTask(Context context, DropboxClient client, Callback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onPostExecute(FileMetadata result) {
        super.onPostExecute(result);
        if (error != null) {
            callback.onError(error);
        } else if (result == null) {
            // Reached when no exception was recorded but no metadata came back, so onError
            // handlers must accept a null argument.
            callback.onError(null);
        } else {
            callback.onUploaded(result);
        }
    }

    @Override
    public FileMetadata doInBackground(String... params) {
        String cloudPath = params[0];
        // params[0] is opened as a local path and only its last name component is used remotely; a
        // path ending in notes.db uploads to /notes.db.
        File file = new File(cloudPath);

        try (InputStream inputStream = new FileInputStream(file)) {
            return client.files.uploadBuilder("/" + file.getName())
                    .withMode(WriteMode.OVERWRITE)
                    .uploadAndFinish(inputStream);
        } catch (DbxException | IOException e) {
            this.error = e;
            return null;
        }

    }
}
