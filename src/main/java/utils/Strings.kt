package utils

import app.emoticon.MediaFiles

/** False for null, the empty text and the text "null" (see MediaFiles.isValidString). */
fun isValidString(data: String?): Boolean = MediaFiles.isValidString(data)
