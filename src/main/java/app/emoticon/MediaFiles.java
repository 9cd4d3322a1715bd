/*
 * Static helpers for the app's media files: they map media-type keys to storage directories, build
 * timestamped file names, copy, open, delete and back up files, and classify files and URLs by
 * MIME type. getMediaFile and getStorageFile each check that external storage is mounted, create
 * the chosen directory on demand and return null when either step fails, so callers must handle
 * null. Content records feed the upload path: queueForUpload marks eligible records pending in
 * DataStore before starting the uploader, and shouldDownloadFile, getStorageFileName and
 * getStorageReferenceFromUrl handle Firebase Storage URLs differently from other URLs. Failures
 * mostly come back as fallback values such as null, false, 0 or a default name, and
 * copyFileChannel is the only method that declares a checked exception.
 */
package app.emoticon;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.alravio.withu.R;
import com.alravio.withu.application.WITHU;
import com.alravio.withu.model.Content;
import com.alravio.withu.services.Uploader;
import com.alravio.withu.ui.activities.PlanActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtil;

import app.config.Constants;
import app.dialog.GenericDialog;
import app.store.DataStore;

/**
 * Has no fields, so its static helpers share no state beyond the filesystem, DataStore and the
 * application instance.
 */
public class MediaFiles
{

    /**
     * Maps a media_type key, matched ignoring case, to one of the Constants directories and
     * returns a File for fileName inside it without creating the file. Unlisted keys fall back to
     * the app-specific Downloads directory. Returns null when external storage is not mounted,
     * when the directory is missing and cannot be created, or when the fallback directory is null.
     */
    public static File getMediaFile(final String media_type, final String fileName)
    {
        // Every target lives on external storage, so any state other than MEDIA_MOUNTED, read-only
        // included, gives null.
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return null;
        }

        // This is the default for unrecognised keys, and each branch below replaces it.
        File mediaStorageDir = WITHU.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

        // media_type must not be null, because equalsIgnoreCase is called on it.
        if (media_type.equalsIgnoreCase("media_type_image")) {
            mediaStorageDir = new File(Constants.IMAGE_DIR);
        } else if (media_type.equalsIgnoreCase("media_type_video")) {
            mediaStorageDir = new File(Constants.VIDEO_DIR);
        } else if (media_type.equalsIgnoreCase("media_type_gif")) {
            mediaStorageDir = new File(Constants.GIF_DIR);
        } else if (media_type.equalsIgnoreCase("media_type_audio")) {
            mediaStorageDir = new File(Constants.AUDIO_DIR);
        } else if (media_type.equalsIgnoreCase("media_type_image_sent")) {
            mediaStorageDir = new File(Constants.IMAGE_SENT_DIR);
        } else if (media_type.equalsIgnoreCase("media_type_video_sent")) {
            mediaStorageDir = new File(Constants.VIDEO_SENT_DIR);
        } else if (media_type.equalsIgnoreCase("media_type_gif_sent")) {
            mediaStorageDir = new File(Constants.GIF_SENT_DIR);
        } else if (media_type.equalsIgnoreCase("media_type_audio_sent")) {
            mediaStorageDir = new File(Constants.AUDIO_SENT_DIR);
        } else if (media_type.equalsIgnoreCase("media_type_document")) {
            mediaStorageDir = new File(Constants.DOCUMENT_DIR);
        } else if (media_type.equalsIgnoreCase("media_type_document_sent")) {
            mediaStorageDir = new File(Constants.DOCUMENT_SENT_DIR);
        } else if (media_type.equalsIgnoreCase("media_type_sticker")) {
            mediaStorageDir = new File(Constants.STICKER_DIR);
        } else if (media_type.equalsIgnoreCase("media_type_zip")) {
            mediaStorageDir = new File(Constants.ZIP_DIR);
        } else if (media_type.equalsIgnoreCase("media_type_database")) {
            mediaStorageDir = new File(Constants.BACKUP_DB_DIR);
        }

        if (mediaStorageDir != null) {
            // Short-circuit order means mkdirs runs only when the directory is absent, and a
            // failed mkdirs returns null instead of a File that could not be written.
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                return null;
            }
            return new File(mediaStorageDir, fileName);
        }
        return null;
    }

    public static File newGifSentFile()
    {
        // Names the file GIF_<epoch millis>.gif, so two calls in the same millisecond return the
        // same File.
        return getMediaFile("media_type_gif_sent", String.format(Locale.getDefault(), "GIF_%s.gif", System.currentTimeMillis()));
    }

    /**
     * Same pattern as newGifSentFile, with an IMG_ prefix and a .jpg suffix in the sent-image
     * directory, and null when getMediaFile fails.
     */
    public static File newImageSentFile()
    {
        return getMediaFile("media_type_image_sent", String.format(Locale.getDefault(), "IMG_%s.jpg", System.currentTimeMillis()));
    }

    /**
     * Knows only the keys media_type_main and media_type_zip, and any other key returns null,
     * unlike getMediaFile, which falls back to Downloads. The directory is created if absent, and
     * its absolute path is returned.
     */
    public static String getMediaDirPath(String type)
    {
        String state = Environment.getExternalStorageState();

        if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        File mediaStorageDir = null;

        if (type.equalsIgnoreCase("media_type_main")) {
            mediaStorageDir = new File(Constants.DEF_DIR);
        } else if (type.equalsIgnoreCase("media_type_zip")) {
            mediaStorageDir = new File(Constants.ZIP_DIR);
        }

        if (mediaStorageDir != null) {
            if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
                return mediaStorageDir.getAbsolutePath();
            } else {
                // Returning null lets callers tell a failed directory creation apart from a usable
                // path.
                Log.d("CameraSample", "failed to create directory");
                return null;
            }
        }

        return null;
    }

    /**
     * Same pattern as the other new*SentFile helpers: VID_<millis>.mp4 in the sent-video
     * directory.
     */
    public static File newVideoSentFile()
    {
        return getMediaFile("media_type_video_sent", String.format(Locale.getDefault(), "VID_%s.mp4", System.currentTimeMillis()));
    }

    /**
     * Picks the largest power of 1024 not above the size and prints one decimal with that unit
     * letter. Example: 5242880 gives exponent 2, unit M, and 5242880/1048576 = 5.0, so "5.0 MB". A
     * value of 1023 stays "1023 B", and negative sizes also take the plain-bytes branch.
     */
    public static String formatFileSize(final long sizeInBytes)
    {
        if (sizeInBytes < 1024) {
            return sizeInBytes + " B";
        } else {
            int exponent = (int) (Math.log(sizeInBytes) / Math.log(1024));
            // The size is at least 1024 here, so exponent is at least 1, and index exponent - 1
            // maps 1 to K, 2 to M and so on up to E.
            String unit = "KMGTPE".charAt(exponent - 1) + "";
            return String.format(Locale.ENGLISH, "%.1f %sB", sizeInBytes / Math.pow(1024, exponent), unit);
        }

    }

    /**
     * Returns true only when the file at path exists and is within the limit for its type and the
     * user's subscription. An oversized file shows a dialog and returns false, and a missing file
     * returns false with no dialog. context supplies strings, hosts the dialog and starts
     * PlanActivity.
     */
    public static boolean checkFileSizeLimit(final Context context, final String path, final int type)
    {
        // Subscription state decides which limit table applies.
        final boolean premium = DataStore.getInstance().isMineSubscribed();

        // type 3 is a video, type 2 a document, anything else an image
        long size_limit = (5 * 1024 * 1024);
        // Free limits are 5 MB by default, 10 MB for video and 2 MB for documents, counting
        // 1024*1024 bytes per MB.
        if (type == 3) {
            size_limit = (10 * 1024 * 1024);
        } else if (type == 2) {
            size_limit = (2 * 1024 * 1024);
        }

        // Premium replaces the free values with 20 MB by default, 100 MB for video and 15 MB for
        // documents. Example: a 12 MB video fails for a free user, being over 10 MB, but passes
        // for premium.
        if (premium) {
            size_limit = (20 * 1024 * 1024);
            if (type == 3) {
                size_limit = (100 * 1024 * 1024);
            } else if (type == 2) {
                size_limit = (15 * 1024 * 1024);
            }
        }

        final File file = new File(path);
        if (file.exists()) {
            // The comparison is strictly greater, so a file of exactly the limit passes.
            if (file.length() > size_limit) {

                String title_ = context.getString(R.string.withu_plus);
                // The numbers passed to the format strings repeat the MB limits above, so a
                // changed limit needs the matching change in these messages.
                String message_ = String.format(Locale.getDefault(), context.getString(R.string.free_desc_file), context.getString(R.string.image_small), 5);
                if (type == 3) {
                    message_ = String.format(Locale.getDefault(), context.getString(R.string.free_desc_file), context.getString(R.string.video_small), 10);
                } else if (type == 2) {
                    message_ = String.format(Locale.getDefault(), context.getString(R.string.free_desc_file), context.getString(R.string.document_small), 2);
                }

                if (premium) {
                    // For premium users the confirm text is the OK string, and confirming does
                    // nothing.
                    title_ = context.getString(R.string.ok);
                    message_ = String.format(Locale.getDefault(), context.getString(R.string.premium_desc_file), context.getString(R.string.image), 20);
                    if (type == 3) {
                        message_ = String.format(Locale.getDefault(), context.getString(R.string.premium_desc_file), context.getString(R.string.video), 100);
                    } else if (type == 2) {
                        message_ = String.format(Locale.getDefault(), context.getString(R.string.premium_desc_file), context.getString(R.string.document), 15);
                    }
                }

                final String title = title_;
                final String message = message_;

                GenericDialog.GenericDialogListener dialogListener = new GenericDialog.GenericDialogListener()
                {
                    // The action flag is not read, and confirming opens PlanActivity only for free
                    // users.
                    @Override public void onConfirm(boolean action)
                    {
                        if (!premium) {
                            Intent intent = new Intent(context, PlanActivity.class);
                            context.startActivity(intent);
                        }
                    }

                    @Override public void onCancel()
                    {

                    }
                };

                GenericDialog dialog = new GenericDialog(context, 2, dialogListener);
                dialog.confirmText = title;
                dialog.message = message;
                // The dialog is shown and the method returns false right away, without waiting for
                // the user's choice.
                dialog.show();
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies source into the external cache directory under its own file name, builds a
     * FileProvider content URI for the copy and starts ACTION_VIEW with a MIME type guessed from
     * the path. Returns true only when an activity resolves the intent and is started. A failed
     * copy, a missing source or no handler all give false, with a toast for the first two. context
     * must be an Activity, because it is cast for startActivityForResult with request code 111.
     */
    public static boolean openFileExternally(final Context context, final File source)
    {
        try {
            if (source != null && source.exists()) {
                // Only the file name is kept, so sources in different folders with the same name
                // share one cache path.
                File dst = getStorageFile(getFileNameFromPath(source.getAbsolutePath()), "media_type_external_cache");
                if (dst != null) {
                    try {
                        FileUtils.copyFile(source, dst);
                    } catch (IOException e) {
                        Toast.makeText(context, context.getString(R.string.no_files_found), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    if (!dst.exists()) {
                        return false;
                    }
                    // The authority must match a FileProvider declared in the manifest, and dst
                    // must lie in one of its configured paths, or getUriForFile throws
                    // IllegalArgumentException.
                    Uri fileUri = FileProvider.getUriForFile(context, "com.example.withu.fileprovider", dst);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Matching uses contains on the whole path and the first hit wins, so order
                    // matters. report.docx matches .doc and gets application/msword, and a name
                    // like a.pdf.txt gets application/pdf.
                    if (dst.toString().contains(".doc") || dst.toString().contains(".docx")) {
                        // Word document
                        intent.setDataAndType(fileUri, "application/msword");
                    } else if (dst.toString().contains(".pdf")) {
                        // PDF file
                        intent.setDataAndType(fileUri, "application/pdf");
                    } else if (dst.toString().contains(".ppt") || dst.toString().contains(".pptx")) {
                        // Powerpoint file
                        intent.setDataAndType(fileUri, "application/vnd.ms-powerpoint");
                    } else if (dst.toString().contains(".xls") || dst.toString().contains(".xlsx")) {
                        // Excel file
                        intent.setDataAndType(fileUri, "application/vnd.ms-excel");
                    } else if (dst.toString().contains(".rtf")) {
                        // RTF file
                        intent.setDataAndType(fileUri, "application/rtf");
                    } else if (dst.toString().contains(".wav") || dst.toString().contains(".mp3")) {
                        // WAV/MP3 audio file
                        intent.setDataAndType(fileUri, "audio/x-wav");
                    } else if (dst.toString().contains(".gif")) {
                        // GIF file
                        intent.setDataAndType(fileUri, "image/gif");
                    } else if (dst.toString().contains(".jpg") || dst.toString().contains(".jpeg") || dst.toString().contains(".png")) {
                        // JPG/PNG image
                        intent.setDataAndType(fileUri, "image/jpeg");
                    } else if (dst.toString().contains(".txt")) {
                        // Text file
                        intent.setDataAndType(fileUri, "text/plain");
                    } else if (dst.toString().contains(".zip") || dst.toString().contains(".rar")) {
                        // Compressed file
                        intent.setDataAndType(fileUri, "application/zip");
                    } else if (dst.toString().contains(".3gp") || dst.toString().contains(".mpg") || dst.toString().contains(".mpeg") || dst.toString().contains(".mpe") || dst.toString().contains(".mp4") || dst.toString().contains(".avi")) {
                        // Video files
                        intent.setDataAndType(fileUri, "video/*");
                    } else {
                        // Names matching none of the checks get a wildcard type.
                        intent.setDataAndType(fileUri, "*/*");
                    }
                    // These grants let the receiving app use the content URI carried by this
                    // intent.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Checking resolveActivity first skips starting an intent nobody handles, and
                    // the catch below covers an ActivityNotFoundException raised anyway.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        ((Activity) context).startActivityForResult(intent, 111);
                        return true;
                    }
                }
            } else {
                Toast.makeText(context, context.getString(R.string.no_files_found), Toast.LENGTH_SHORT).show();
            }
        } catch (ActivityNotFoundException e) {
            // no app can open this file
        }
        return false;
    }

    /**
     * Calls FileChannel.transferFrom from position 0 with the source's size at that moment.
     * Opening dst with FileOutputStream creates or truncates it. Try-with-resources closes both
     * channels, and IOException goes to the caller.
     */
    public static void copyFileChannel(File src, File dst) throws IOException
    {
        try (FileChannel srcChannel = new FileInputStream(src).getChannel()) {
            try (FileChannel dstChannel = new FileOutputStream(dst).getChannel()) {
                dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
            }
        }
    }

    /**
     * Writes input into file and then closes both the output and the caller's input stream, so
     * input must not be used afterwards. Errors are printed and not rethrown, and the method
     * returns normally either way.
     */
    public static void copyStreamToFile(InputStream input, File file)
    {
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            IOUtil.copy(input, output);
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                // Both closes share one try, so if closing output throws, input.close is skipped.
                input.close();
            } catch (IOException exp) {
                exp.printStackTrace();
            }
        }
    }

    /**
     * Copies data.mdb and lock.mdb from files/objectbox/objectbox into the media_type_database
     * directory from getMediaFile. Any exception ends the backup silently, so it can stop after
     * data.mdb has been copied.
     */
    public static void backupDatabaseFiles()
    {

        try {
            String instanceDataPath = WITHU.getInstance().getFilesDir().getPath() + "/objectbox/objectbox/" + "data.mdb";
            String instanceLockPath = WITHU.getInstance().getFilesDir().getPath() + "/objectbox/objectbox/" + "lock.mdb";
            File currentDB = new File(instanceDataPath);
            File currentLock = new File(instanceLockPath);
            File backupDB = MediaFiles.getMediaFile("media_type_database", "data.mdb");
            File backupLock = MediaFiles.getMediaFile("media_type_database", "lock.mdb");
            // The lock file is copied only when the data file exists and has a target, and only
            // after the data file has been copied.
            if (currentDB.exists() && backupDB != null) {
                FileUtils.copyFile(currentDB, backupDB);
                if (currentLock.exists() && backupLock != null) {
                    FileUtils.copyFile(currentLock, backupLock);
                }
            }
        } catch (Exception exp) {
            // backup is best effort
        }
    }

    /**
     * A null record counts as shareable; otherwise content types 12 and 16 are the only ones
     * refused.
     */
    public static boolean isShareableContent(Content chat)
    {

        return chat == null || (chat.getCType() != 12 && chat.getCType() != 16);
    }

    /**
     * Defaults to true, and only a network URL that is not a Firebase Storage URL can make it
     * false. In that case, when no file exists at filePath read as a path and localPath is valid,
     * the result is whether the local file is missing. Example: an http URL with localPath
     * pointing at an existing file gives false, while a plain local path or a Firebase Storage URL
     * gives true.
     */
    public static boolean shouldDownloadFile(String localPath, String filePath)
    {
        boolean shouldDownload = true;
        if (URLUtil.isNetworkUrl(filePath)) {
            if (!filePath.startsWith("https://firebasestorage.googleapis.com/")) {
                File file = new File(filePath);
                if (!file.exists()) {
                    if (isValidString(localPath)) {
                        file = new File(localPath);
                        shouldDownload = !file.exists();
                    } else {
                        shouldDownload = true;
                    }
                }
            }
        }

        return shouldDownload;
    }

    /**
     * Rejects null, empty and the literal text null in any case, while a string of spaces counts
     * as valid.
     */
    public static boolean isValidString(String data)
    {
        return data != null && !TextUtils.isEmpty(data) && !data.equalsIgnoreCase("null") && !data.equalsIgnoreCase("");
    }

    /**
     * Marks an eligible content record pending and saves it through DataStore, then starts the
     * uploader in every case, including when chat is null or nothing was queued.
     */
    public static void queueForUpload(Content chat)
    {
        if (chat != null && isValidString(chat.getKey())) {
            // Skips records the uploader already reports as pending for this key.
            if (!Uploader.Companion.isPending(chat.getKey())) {
                // For types 1, 17, 14, 3 and 2 a record qualifies when its status is pending or
                // failed and either its type is 17 or its content is not a Firebase Storage URL.
                // Any other type qualifies only as type 0 with status pending or failed. Example:
                // type 1, failed, with a local path qualifies, but the same record holding a
                // Firebase Storage URL does not. getStatus is compared with equals, so it must not
                // be null on these paths.
                if ((isValidString(chat.getContent())) && ((chat.getCType() != 1 && chat.getCType() != 17 && chat.getCType() != 14 && chat.getCType() != 3 && chat.getCType() != 2) ? ((chat.getCType() == 0) && (chat.getStatus().equals("pending") || chat.getStatus().equals("failed"))) : ((chat.getStatus().equals("pending") || chat.getStatus().equals("failed")) && ((chat.getCType() == 17) || !chat.getContent().startsWith("https://firebasestorage.googleapis.com/")))))
                {
                    // Failed records are reset to pending before the save.
                    chat.setStatus("pending");
                    DataStore.getInstance().saveContent(chat, false);
                }
            }
        }
        WITHU.startUploader();
    }

    /**
     * Like getMediaFile but takes the name first and the type second. It uses the app's standard
     * external subdirectories (Pictures, Movies, Music, Documents) or a cache directory in place
     * of the Constants paths, and unknown types fall back to Downloads. It returns null under the
     * same conditions as getMediaFile.
     */
    public static File getStorageFile(final String file_name, final String media_type)
    {

        String state = Environment.getExternalStorageState();
        // The mounted check also applies to media_type_internal_cache, so that internal path is
        // refused as well when external storage is unavailable.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return null;
        }

        File mediaStorageDir = WITHU.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

        if (media_type.equalsIgnoreCase("media_type_image") || media_type.equalsIgnoreCase("media_type_image_sent") || media_type.equalsIgnoreCase("media_type_gif") || media_type.equalsIgnoreCase("media_type_gif_sent") || media_type.equalsIgnoreCase("media_type_sticker")) {
            mediaStorageDir = WITHU.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        } else if (media_type.equalsIgnoreCase("media_type_video") || media_type.equalsIgnoreCase("media_type_video_sent")) {
            mediaStorageDir = WITHU.getInstance().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        } else if (media_type.equalsIgnoreCase("media_type_audio") || media_type.equalsIgnoreCase("media_type_audio_sent")) {
            mediaStorageDir = WITHU.getInstance().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        } else if (media_type.equalsIgnoreCase("media_type_document") || media_type.equalsIgnoreCase("media_type_document_sent")) {
            mediaStorageDir = WITHU.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        } else if (media_type.equalsIgnoreCase("media_type_external_cache")) {
            mediaStorageDir = WITHU.getInstance().getExternalCacheDir();
        } else if (media_type.equalsIgnoreCase("media_type_internal_cache")) {
            mediaStorageDir = WITHU.getInstance().getCacheDir();
        }

        if (mediaStorageDir != null) {
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                return null;
            }
            return new File(mediaStorageDir, file_name);
        }
        return null;
    }

    /**
     * Walks directories depth first and calls delete only on non-directory entries, so the
     * directory tree itself stays in place. Returns false if any file delete failed, and a null
     * file returns true.
     */
    public static boolean deleteRecursively(File file)
    {
        boolean deletedAll = true;
        if (file != null) {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (String child : children) {
                    // The recursive call sits left of &&, so every child is still visited after an
                    // earlier failure.
                    deletedAll = deleteRecursively(new File(file, child)) && deletedAll;
                }
            } else {
                deletedAll = file.delete();
            }
        }
        return deletedAll;
    }

    /** Empties the file: an old copy is deleted and a new empty file made in its place. */
    public static void resetFile(File file) {
        // Uses deleteFileSafely so its fallback delete paths apply, and file must not be null.
        if (file.exists()) deleteFileSafely(file.getPath());
        try {
            // A failed create is ignored, so the file may not exist afterwards.
            file.createNewFile();
        } catch (IOException ignored) {
        }
    }

    /**
     * Tries File.delete, then delete on the canonical path, then Context.deleteFile with only the
     * bare name, which acts on the app's private files directory. A file that never existed
     * returns false from the first delete and is not retried.
     */
    public static boolean deleteFileSafely(String filePath)
    {
        File file = new File(filePath);

        boolean status = file.delete();

        if (file.exists()) {
            status = false;
            try {
                status = file.getCanonicalFile().delete();
            } catch (IOException ignored) {
            }

            if (file.exists()) {
                // status becomes true here without checking the result of deleteFile.
                WITHU.getInstance().deleteFile(file.getName());
                status = true;
            }
        }
        return status;
    }

    /**
     * Uses the string resource when labelRes is set, and the raw nonLocalizedLabel otherwise.
     */
    public static String getAppName()
    {
        ApplicationInfo applicationInfo = WITHU.getInstance().getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : WITHU.getInstance().getString(stringId);
    }

    /**
     * With a signed-in user and a valid uid, the uid is appended to give one backup name per
     * account; otherwise the shared default name is returned.
     */
    public static String getBackupFileName()
    {
        String file_name = "WithU_Backup_DoNotDelete.zip";
        FirebaseUser mUser = FirebaseAuth.getInstance().getCurrentUser();
        if (mUser != null) {
            if (isValidString(mUser.getUid())) {
                file_name = "WithU_Backup_DoNotDelete_" + mUser.getUid() + ".zip";
            }
        }
        return file_name;
    }

    /**
     * Returns 0.0 both for strings isValidString rejects and for text Double.parseDouble cannot
     * parse, so callers cannot tell these from a real zero.
     */
    public static double parseDoubleSafe(final String value)
    {
        double to_return = 0.0D;
        try {
            if (isValidString(value)) {
                to_return = Double.parseDouble(value);
            }
        } catch (NumberFormatException ignored) {
        }
        return to_return;
    }

    /**
     * Extensions longer than eight characters count as none and give an empty string; for example,
     * a name ending in .verylongext (11 characters) gives "".
     */
    public static String getFileExtension(final String path)
    {
        String extension = FileUtils.extension(path);
        if (isValidString(extension) && extension.length() > 8) {
            return "";
        }

        return extension;
    }

    /**
     * Case-insensitive exact match on four extensions. Anything else, docx and xlsx included,
     * returns -1, which callers must check before using the value as a drawable, and extension
     * must not be null.
     */
    public static int getFileIconResId(final String extension)
    {
        if (extension.equalsIgnoreCase("DOC")) {
            return R.drawable.icon_file_doc;
        } else if (extension.equalsIgnoreCase("PDF")) {
            return R.drawable.icon_file_pdf;
        } else if (extension.equalsIgnoreCase("PPT")) {
            return R.drawable.icon_file_ppt;
        } else if (extension.equalsIgnoreCase("XLS")) {
            return R.drawable.icon_file_xls;
        }
        return -1;
    }

    /**
     * file must be non-null, and a missing file gives null. The caller owns the returned stream
     * and must close it.
     */
    public static InputStream openFileStream(File file)
    {
        if (file.exists()) {
            return openPathStream(file.getAbsolutePath());
        }

        return null;
    }

    /**
     * Returns null for an invalid path, a missing file or a failed open, which is printed.
     */
    public static InputStream openPathStream(String path)
    {
        if (isValidString(path)) {
            File file = new File(path);
            if (file.exists()) {
                try {
                    return new FileInputStream(file);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * For content URIs it reads the _display_name column through the content resolver. When that
     * gives nothing, or the scheme is different, it takes the text after the last slash of the URI
     * path. Example: a path /sdcard/x/photo.jpg gives photo.jpg. A null URI returns null.
     */
    public static String getDisplayName(final Uri path)
    {
        String result = null;
        if (path != null && path.getScheme() != null && path.getScheme().equals("content")) {
            // The finally block closes the cursor even if reading the column throws.
            Cursor cursor = WITHU.getInstance().getContentResolver().query(path, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex("_display_name"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null && path != null && path.getPath() != null) {
            result = path.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }

        return result;
    }

    /**
     * Returns the text after the last File.separator, and with no separator or an invalid string
     * the input comes back unchanged. Examples: /a/b/c.txt gives c.txt, and a path ending in a
     * separator gives an empty string.
     */
    public static String getFileNameFromPath(final String path)
    {
        String result = path;
        if (isValidString(result)) {
            int start_index = result.lastIndexOf(File.separator) + 1;
            if (start_index > 0) {
                result = result.substring(start_index);
            }
        }

        return result;
    }

    /**
     * Returns the object name from a Firebase Storage URL, and local_upload for any other input or
     * when the URL cannot be parsed.
     */
    public static String getStorageFileName(final String path)
    {
        String filename = "local_upload";
        if (isValidString(path) && path.trim().startsWith("https://firebasestorage.googleapis.com/")) {
            StorageReference reference = getStorageReferenceFromUrl(path);

            if (reference != null) {
                filename = reference.getName();
            }
        }

        return filename;
    }

    /**
     * Only Firebase Storage URLs are parsed. The prefix check uses the trimmed text but passes the
     * untrimmed path on, and any parse exception gives null.
     */
    public static StorageReference getStorageReferenceFromUrl(final String path)
    {
        StorageReference reference = null;
        try {
            if (isValidString(path) && path.trim().startsWith("https://firebasestorage.googleapis.com/")) {
                reference = FirebaseStorage.getInstance().getReferenceFromUrl(path);
            }
        } catch (Exception ignored) {
        }

        return reference;
    }

    public static int getMediaTypeFromUri(final Uri uri)
    {
        // 7: GIF, 1: image, 3: video or audio, 0: anything else
        int type = 0;
        if (uri != null) {
            try {
                // The MIME type comes from the content resolver, so image/gif maps to 7. A type
                // outside image, video and audio, or an exception, leaves 0.
                String mimeType = WITHU.getInstance().getContentResolver().getType(uri);

                if (mimeType != null && mimeType.startsWith("image")) {
                    if (mimeType.contains("gif")) {
                        type = 7;
                    } else {
                        type = 1;
                    }
                } else if (mimeType != null && mimeType.startsWith("video")) {
                    type = 3;
                } else if (mimeType != null && mimeType.startsWith("audio")) {
                    type = 3;
                }
            }
            catch (Exception ignored) {
            }
        }
        return type;
    }

    public static int getMediaTypeFromUrl(final String path)
    {
        // 7: GIF, 1: image, 3: video or audio, 0: anything else
        int type = 0;
        try {
            if (path != null && !TextUtils.isEmpty(path)) {
                // The type is derived from the extension in the URL text through the platform
                // MimeTypeMap and not from the data, so a name ending in .mp4 maps to video/mp4
                // and type 3. Null, empty or unmapped input gives 0.
                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(path);
                if (fileExtension != null) {
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);

                    if (mimeType != null && mimeType.startsWith("image")) {
                        if (mimeType.contains("gif")) {
                            type = 7;
                        } else {
                            type = 1;
                        }
                    } else if (mimeType != null && mimeType.startsWith("video")) {
                        type = 3;
                    } else if (mimeType != null && mimeType.startsWith("audio")) {
                        type = 3;
                    }
                }
            }
        }
        catch (Exception ignored) {
        }
        return type;
    }
}
