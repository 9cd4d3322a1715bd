/*
 * Finds the on-device file path for a chat content item's media, or null when it has none. A path
 * is only resolved while a Firebase user with a valid email is signed in. The content type code
 * picks a branch, and for documents, videos and images the sender picks a "sent" or received media
 * folder. A found file is returned only if it exists and the downloader does not report its
 * content key as in progress. A storage file name of "local_upload" makes the content string
 * itself the result.
 */
package app.delete;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.alravio.withu.model.Content;
import com.alravio.withu.services.Downloader;

import app.emoticon.MediaFiles;

import java.io.File;

public class ContentFileResolver {


    /**
     * Returns null in several cases: no signed-in user, a type code outside the four branches, a
     * null storage file name, a missing file, or an active download for the key.
     */
    public static String getLocalPath(Content content) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // This sign-in guard covers every branch, so a signed-out user always gets null, even for
        // local uploads.
        if (firebaseUser != null && MediaFiles.isValidString(firebaseUser.getEmail())) {
            String localPath = null;

            if (content.getCType() == 14 || content.getCType() == 13) { //document
                String fileName = MediaFiles.getStorageFileName(content.getContent());
                if (fileName != null) {
                    // A "local_upload" file name means the content field already holds a local
                    // path, so it is returned as is without checking the file exists.
                    if (fileName.equalsIgnoreCase("local_upload")) {
                        localPath = content.getContent();
                    } else {
                        File file = null;
                        if (MediaFiles.isValidString(firebaseUser.getEmail()) && content.getUserEmail().equalsIgnoreCase(firebaseUser.getEmail()))
                            file = MediaFiles.getMediaFile("media_type_document_sent", fileName);
                        else
                            file = MediaFiles.getMediaFile("media_type_document", fileName);
                        if (file != null && file.exists()) {
                            // While a download for this key is running, the result stays null even
                            // though a file already exists at the path.
                            if (!Downloader.utils.isDownloading(content.getKey())) {
                                localPath = file.getAbsolutePath();
                            }
                        }
                    }
                }
            } else if (content.getCType() == 2 || content.getCType() == 6) {//video
                String fileName = MediaFiles.getStorageFileName(content.getContent());
                if (fileName != null) {
                    if (fileName.equalsIgnoreCase("local_upload")) {
                        localPath = content.getContent();
                    } else {
                        File file = null;
                        // The same sender check as for documents picks the video folder.
                        if (MediaFiles.isValidString(firebaseUser.getEmail()) && content.getUserEmail().equalsIgnoreCase(firebaseUser.getEmail()))
                            file = MediaFiles.getMediaFile("media_type_video_sent", fileName);
                        else
                            file = MediaFiles.getMediaFile("media_type_video", fileName);
                        if (file != null && file.exists()) {
                            if (!Downloader.utils.isDownloading(content.getKey())) {
                                localPath = file.getAbsolutePath();
                            }
                        }
                    }
                }
            } else if (content.getCType() == 1 || content.getCType() == 5) { //image
                String fileName = MediaFiles.getStorageFileName(content.getContent());
                if (fileName != null) {
                    if (fileName.equalsIgnoreCase("local_upload")) {
                        localPath = content.getContent();
                    } else if (content.getSub_content() != null && content.getSub_content().equalsIgnoreCase("GIF_#0?89~3_1~23^0?4#")) {
                        localPath = content.getContent();
                    } else {
                        File file = null;
                        if (MediaFiles.isValidString(firebaseUser.getEmail()) && content.getUserEmail().equalsIgnoreCase(firebaseUser.getEmail()))
                            file = MediaFiles.getMediaFile("media_type_image_sent", fileName);
                        else
                            file = MediaFiles.getMediaFile("media_type_image", fileName);
                        if (file != null && file.exists()) {
                            if (!Downloader.utils.isDownloading(content.getKey())) {
                                localPath = file.getAbsolutePath();
                            }
                        }
                    }
                }
            } else if (content.getCType() == 17 || content.getCType() == 18) { //sticker
                String fileName = MediaFiles.getStorageFileName(content.getContent());
                if (fileName != null) {
                    // Stickers use one folder whatever the sender, and have no "local_upload"
                    // shortcut.
                    File file = MediaFiles.getMediaFile("media_type_sticker", fileName);
                    if (file != null && file.exists()) {
                        if (!Downloader.utils.isDownloading(content.getKey())) {
                            localPath = file.getAbsolutePath();
                        }
                    }
                }
            }
            // This is still null here if the type branch found no usable path.
            return localPath;
        } else {
            return null;
        }
    }

}
