package media

import app.emoticon.MediaFiles
import com.alravio.withu.model.Content
import helpers.IdGenerator
import java.io.File

/** The media-file helpers of MediaFiles, as the backup services call them. */
fun backupDatabaseFiles() = MediaFiles.backupDatabaseFiles()

fun deleteRecursively(file: File): Boolean = MediaFiles.deleteRecursively(file)

fun getAppName(): String = MediaFiles.getAppName()

fun getBackupFileName(): String = MediaFiles.getBackupFileName()

fun getMediaDirPath(type: String): String? = MediaFiles.getMediaDirPath(type)

fun getMediaFile(type: String, fileName: String): File? = MediaFiles.getMediaFile(type, fileName)

/** The thumbnail of a video content, made beside the video when missing (see IdGenerator.thumbnailName). */
fun thumbnailPathFor(content: Content): String = IdGenerator.thumbnailName(content.content)
