/*
 * Drives the backup screen's Dropbox and Google Drive controls through the main activity as a user
 * would, with Dropbox files kept in a temporary folder named by the dropbox.local.root property.
 * openBackupTab prepares a signed-in user, storage access and one stored message, then opens the
 * main activity on its backup fragment; each test clicks switches and buttons and runs the
 * services those clicks started, using await and runStartedService from BackupTest. Google's
 * cached sign-in state is reset by reflection so a test sees only the account it writes. A
 * security manager catches the process exit that ends a restore, so the restored store and the
 * scheduled relaunch can still be checked.
 */
package app.chat;

import static app.chat.BackupTest.await;
import static app.chat.BackupTest.runStartedService;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.alravio.withu.R;
import com.alravio.withu.model.Content;
import com.alravio.withu.services.backup.DropBoxDownloader;
import com.alravio.withu.services.backup.DropBoxUploader;
import com.alravio.withu.services.backup.GoogleDownloader;
import com.alravio.withu.services.backup.GoogleUploader;
import com.alravio.withu.ui.activities.MainActivity;
import com.dropbox.core.android.AuthActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.zip.ZipFile;

import app.dialog.GenericDialog;
import app.dropbox.AddEventListener;
import app.emoticon.MediaFiles;
import app.store.DataStore;
import app.ui.AppPrefs;
import dropbox.DropboxClient;

/** The backup tab's switch and buttons, reached the way a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class BackupControlsTest {

    @Rule
    public TemporaryFolder dropboxServer = new TemporaryFolder();

    /**
     * Set by openBackupTab, so tests must call it before reading app.
     */
    private Application app;

    private ActivityController<MainActivity> openBackupTab() {
        app = RuntimeEnvironment.getApplication();
        // Mounted external storage and both storage permissions are in place before the screen
        // opens, as on a device that allows file access.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        // Creating the user signs them in; idling runs its callbacks before the screen reads the
        // current user.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@example.com", "secret-123");
        shadowOf(Looper.getMainLooper()).idle();
        // One stored message gives the backed-up database some content.
        new DataStore().saveContent(new Content(1000L, "ana@example.com", 0, "hello", null, "key-1", null, 0, null, 0, "sent"), true);
        // The "key" extra "Backup" opens the main screen on the fragment tagged "Backup", which
        // backup() looks up.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("key", "Backup")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static BackupFragment backup(ActivityController<MainActivity> main) {
        return (BackupFragment) main.get().getSupportFragmentManager().findFragmentByTag("Backup");
    }

    /** Confirms the GenericDialog on screen. */
    private static void confirm() {
        // Reads the latest dialog, so it must follow the click that opened the GenericDialog;
        // idling then runs the work the confirmation posts.
        GenericDialog dialog = (GenericDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The device as Google's sign-in leaves it for an account that granted both Drive scopes.
     * Google's sign-in store and its in-memory copy of the account (play-services-auth 17.0.0's
     * zzp) are kept from the first application of the JVM: they are forgotten, as a new process would.
     */
    private static void signedInToDrive() throws Exception {
        // Only static fields whose type is the class itself are cleared; field.set with a null
        // target relies on those fields being static.
        for (Class<?> cached : new Class<?>[] {Storage.class, Class.forName("com.google.android.gms.auth.api.signin.internal.zzp")}) {
            for (Field field : cached.getDeclaredFields()) {
                if (field.getType() == cached) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Writes the default account name and that account's JSON, with both Drive scopes granted,
        // under the sign-in store's keys; commit writes synchronously, so the cleared store reads
        // them on its next lookup.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.signin", 0).edit()
                .putString("defaultGoogleSignInAccount", "ana@gmail.com")
                .putString("googleSignInAccount:ana@gmail.com", "{\"email\":\"ana@gmail.com\",\"expirationTime\":0,"
                        + "\"obfuscatedIdentifier\":\"ana@gmail.com\",\"grantedScopes\":["
                        + "\"https://www.googleapis.com/auth/drive.file\",\"https://www.googleapis.com/auth/drive.appdata\"]}")
                .commit();
    }

    @Test
    public void dropboxIsLinkedBackedUpDownloadedRestoredAndUnlinked() throws Exception {
        System.setProperty("dropbox.local.root", dropboxServer.getRoot().getPath());
        // Cleared so the Dropbox client is built afresh against this test's folder.
        AddEventListener.client = null;
        ActivityController<MainActivity> main = openBackupTab();
        BackupFragment backup = backup(main);
        // Tab 1 is the Dropbox tab; the Drive tab shows without a selection, as
        // googleDriveIsUnlinkedWithTheSwitch relies on.
        backup.tabLayout.getTabAt(1).select();

        // With nothing linked and no backup yet, the switch is on screen and starts Dropbox's sign-in.
        assertTrue(backup.enableSwitch.isShown());
        assertEquals(View.GONE, backup.backupContainer.getVisibility());
        backup.enableSwitch.performClick();
        // The sign-in activity is only recorded, not run; its static result is set by hand and the
        // screen reads it when resumed.
        assertEquals(AuthActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", "oauth2:")
                .putExtra("ACCESS_SECRET", "token-ana").putExtra("UID", "dbid-1");
        // Pausing and resuming stands for coming back from sign-in; await then polls, because the
        // link may finish off the main thread.
        main.pause().resume();
        await(() -> backup.enableSwitch.isChecked());
        // The token saved is the ACCESS_SECRET extra, not the ACCESS_TOKEN one.
        assertEquals("token-ana", AppPrefs.getStringPrefOrNull("accessToken"));
        assertTrue(backup.backupButton.isShown());
        assertEquals(app.getString(R.string.backup_now), backup.backupButton.getText().toString());

        // Back up now stores the zip in the linked account's folder.
        backup.backupButton.performClick();
        runStartedService(app, DropBoxUploader.class);
        // The expected path is folder / accountId(token) / backup file name.
        File stored = new File(new File(dropboxServer.getRoot(), DropboxClient.accountId("token-ana")), MediaFiles.getBackupFileName());
        await(stored::isFile);

        // On a device without the local zip, download brings the same bytes back.
        File local = MediaFiles.getMediaFile("media_type_zip", MediaFiles.getBackupFileName());
        // delete must succeed, which also shows the upload left a local zip.
        assertTrue(local.delete());
        assertTrue(backup.downloadButton.isShown());
        backup.downloadButton.performClick();
        runStartedService(app, DropBoxDownloader.class);
        // The container becomes visible again when the download ends, so waiting on it marks
        // completion.
        await(() -> backup.backupContainer.getVisibility() == View.VISIBLE);
        assertArrayEquals(Files.readAllBytes(stored.toPath()), Files.readAllBytes(local.toPath()));

        // A message stored after the backup is undone: restore puts the backup's store in place
        // and schedules the app's relaunch before the process ends.
        new DataStore().saveContent(new Content(2000L, "ana@example.com", 0, "later", null, "key-2", null, 0, null, 0, "sent"), true);
        byte[] backedUp;
        try (ZipFile zip = new ZipFile(stored)) {
            backedUp = zip.getInputStream(zip.getEntry("WithU/Database/data.mdb")).readAllBytes();
        }
        File store = new File(app.getFilesDir(), "objectbox/objectbox/data.mdb");
        // The later message changed the live store, so it must differ from the backed-up one or
        // the restore check below would prove nothing.
        assertFalse(java.util.Arrays.equals(backedUp, Files.readAllBytes(store.toPath())));
        backup.restoreButton.performClick();
        SecurityManager before = System.getSecurityManager();
        // NoExit turns System.exit into a SecurityException; the previous manager is put back in
        // finally so later tests run without it.
        System.setSecurityManager(new NoExit());
        try {
            confirm();
            // The backup is extracted on a thread of its own; the restart that follows ends the process.
            assertThrows(SecurityException.class, () -> await(() -> false));
        } finally {
            System.setSecurityManager(before);
        }
        assertArrayEquals(backedUp, Files.readAllBytes(store.toPath()));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The relaunch alarm's PendingIntent must target MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());

        // Turning the switch off and confirming unlinks the account.
        backup.enableSwitch.performClick();
        // Turning the switch off only asks; the token is removed once the dialog is confirmed.
        confirm();
        assertFalse(backup.enableSwitch.isChecked());
        assertNull(AppPrefs.getStringPrefOrNull("accessToken"));
        // After unlinking, the backup button has no click listener left.
        assertFalse(backup.backupButton.hasOnClickListeners());
    }

    @Test
    public void googleDriveIsUnlinkedWithTheSwitch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signedInToDrive();
        // The saved email together with the signed-in account makes the Drive tab start as linked.
        AppPrefs.putStringPref("google_backup_email", "ana@gmail.com");
        ActivityController<MainActivity> main = openBackupTab();
        BackupFragment backup = backup(main);

        // The Drive tab shows the linked account; the switch turns it off and signs out.
        assertTrue(backup.enableSwitch.isChecked());
        assertTrue(backup.emailView.isShown());
        backup.enableSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(backup.enableSwitch.isChecked());
        // Unlinking removes the "google" pref and the saved email and signs out of Google.
        assertFalse(AppPrefs.hasPref("google"));
        assertNull(AppPrefs.getStringPrefOrNull("google_backup_email"));
        assertNull(GoogleSignIn.getLastSignedInAccount(context));
        assertEquals(View.GONE, backup.userDetailsContainer.getVisibility());
    }

    @Test
    public void dropboxRestoreStartedBeforeUnlinkingStopsItself() throws Exception {
        System.setProperty("dropbox.local.root", dropboxServer.getRoot().getPath());
        AddEventListener.client = null;
        // A saved token lets the Dropbox tab link on opening, without the sign-in flow.
        AppPrefs.putStringPref("accessToken", "token-ana");
        BackupFragment backup = backup(openBackupTab());
        backup.tabLayout.getTabAt(1).select();
        await(() -> backup.enableSwitch.isChecked());

        // The restore is asked for, and Dropbox unlinked before its service runs.
        backup.downloadButton.performClick();
        backup.enableSwitch.performClick();
        confirm();
        // Robolectric only records the downloader's start, so unlinking already happened when the
        // service is built here from that intent.
        Intent started = shadowOf(app).getNextStartedService();
        DropBoxDownloader service = Robolectric.buildService(DropBoxDownloader.class, started).create().startCommand(0, 1).get();
        // Finding no link, the service stops itself instead of restoring.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void googleDriveServicesStopThemselvesWhenDriveIsNotLinked() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // As the system restarts the sticky services after Drive was unlinked.
        GoogleDownloader restore = Robolectric.buildService(GoogleDownloader.class).create().startCommand(0, 1).get();
        GoogleUploader backup = Robolectric.buildService(GoogleUploader.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(restore).isStoppedBySelf());
        // The uploader stops only later, so it is awaited while the downloader is checked at once.
        await(() -> shadowOf(backup).isStoppedBySelf());
    }

    @Test
    public void googleDriveBackupAndRestoreShowADriveFailureAndStop() throws Exception {
        signedInToDrive();
        BackupFragment backup = backup(openBackupTab());

        // With no local Drive server set, Drive is asked for an OAuth token that this device can't give.
        System.clearProperty("drive.local.root");
        backup.backupButton.performClick();
        // Each service is built right after its click, because getNextStartedService returns
        // started intents in order.
        GoogleUploader upload = Robolectric.buildService(GoogleUploader.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        backup.downloadButton.performClick();
        GoogleDownloader download = Robolectric.buildService(GoogleDownloader.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        await(() -> shadowOf(upload).isStoppedBySelf() && shadowOf(download).isStoppedBySelf());
        // Each service's last foreground notification carries its own failure title.
        assertEquals("Unable to backup. Something went wrong", shadowOf(shadowOf(upload).getLastForegroundNotification()).getContentTitle());
        assertEquals("There might be a problem with the connection!", shadowOf(shadowOf(download).getLastForegroundNotification()).getContentTitle());
    }

    /** Keeps the test's JVM alive when the restore ends the app's process. */
    private static final class NoExit extends SecurityManager {
        /**
         * Every permission check passes so the test runs normally under this manager; only exit is
         * refused.
         */
        @Override public void checkPermission(Permission perm) { }
        @Override public void checkPermission(Permission perm, Object context) { }
        @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
    }
}
