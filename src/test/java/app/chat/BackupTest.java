/*
 * Checks one Dropbox round trip against the local folder: the backup button's upload stores a zip
 * that holds the database, and after the local zip is deleted the download button brings back the
 * same bytes. await and runStartedService are shared with BackupControlsTest.
 */
package app.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.alravio.withu.R;
import com.alravio.withu.model.Content;
import com.alravio.withu.services.backup.DropBoxDownloader;
import com.alravio.withu.services.backup.DropBoxUploader;
import com.alravio.withu.ui.activities.MainActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import app.dropbox.AddEventListener;
import app.emoticon.MediaFiles;
import app.store.DataStore;
import app.ui.AppPrefs;
import dropbox.DropboxClient;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    @Rule
    public TemporaryFolder dropboxServer = new TemporaryFolder();

    /**
     * Checks done before each round and stops at once when it holds; otherwise idles the main
     * looper and sleeps 50 ms, up to 300 times, so background threads get about 15 seconds; the
     * final assertTrue fails the test if still not done.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Runs the service the screen started, as Android would. */
    static void runStartedService(Application app, Class<? extends Service> type) {
        // Takes the oldest started intent not yet taken, so each call matches one click, in order.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // create then startCommand (flags 0, start id 1) is what the system does for a started
        // service; the service is not destroyed afterwards.
        Robolectric.buildService(type, started).create().startCommand(0, 1);
    }

    @Test
    public void dropboxBackupIsStoredAndDownloadedBack() throws Exception {
        System.setProperty("dropbox.local.root", dropboxServer.getRoot().getPath());
        AddEventListener.client = null; // a client of an earlier test would keep its folder
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@example.com", "secret-123");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A saved token lets the Dropbox tab link at once, without sign-in.
        AppPrefs.putStringPref("accessToken", "token-ana");
        new DataStore().saveContent(new Content(1000L, "ana@example.com", 0, "hello", null, "key-1", null, 0, null, 0, "sent"), true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("key", "Backup")).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        BackupFragment backup = (BackupFragment) main.getSupportFragmentManager().findFragmentByTag("Backup");
        backup.tabLayout.getTabAt(1).select();
        await(() -> backup.enableSwitch.isChecked());

        // The buttons are reached by view id here rather than through the fragment's fields.
        main.findViewById(R.id.backup_now).performClick();
        runStartedService(app, DropBoxUploader.class);
        File stored = new File(new File(dropboxServer.getRoot(), DropboxClient.accountId("token-ana")), MediaFiles.getBackupFileName());
        await(stored::isFile);
        try (ZipFile zip = new ZipFile(stored)) {
            // The zip must hold the database under WithU/Database/data.mdb.
            assertTrue(zip.getEntry("WithU/Database/data.mdb") != null);
        }

        File local = MediaFiles.getMediaFile("media_type_zip", MediaFiles.getBackupFileName());
        assertTrue(local.delete());
        main.findViewById(R.id.download_now).performClick();
        runStartedService(app, DropBoxDownloader.class);
        await(() -> backup.backupContainer.getVisibility() == View.VISIBLE);
        assertArrayEquals(Files.readAllBytes(stored.toPath()), Files.readAllBytes(local.toPath()));
        // The last backup size is filled in once the download completes.
        assertFalse(backup.lastBackupSizeView.getText().toString().isEmpty());
    }
}
