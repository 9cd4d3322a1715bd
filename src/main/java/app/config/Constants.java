package app.config;

import android.os.Environment;

/**
 * The app's folders on the shared storage: one folder for the app, a folder per kind of media
 * received, each with a "Sent" folder for what the user sent, and the folders of the backups.
 */
public final class Constants {
    private Constants() {
    }

    public static final String DEF_DIR =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/WithU";
    public static final String IMAGE_DIR = DEF_DIR + "/Images";
    public static final String IMAGE_SENT_DIR = IMAGE_DIR + "/Sent";
    public static final String VIDEO_DIR = DEF_DIR + "/Videos";
    public static final String VIDEO_SENT_DIR = VIDEO_DIR + "/Sent";
    public static final String GIF_DIR = DEF_DIR + "/GIFs";
    public static final String GIF_SENT_DIR = GIF_DIR + "/Sent";
    public static final String AUDIO_DIR = DEF_DIR + "/Audio";
    public static final String AUDIO_SENT_DIR = AUDIO_DIR + "/Sent";
    public static final String DOCUMENT_DIR = DEF_DIR + "/Documents";
    public static final String DOCUMENT_SENT_DIR = DOCUMENT_DIR + "/Sent";
    public static final String STICKER_DIR = DEF_DIR + "/Stickers";
    /** The zip files of the backups. */
    public static final String ZIP_DIR = DEF_DIR + "/Backups";
    /** The copy of the store's files that goes into a backup. */
    public static final String BACKUP_DB_DIR = DEF_DIR + "/Database";
}
