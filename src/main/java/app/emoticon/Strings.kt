package app.emoticon

/** False for null, the empty text and the text "null" (see MediaFiles.isValidString). */
fun String?.isValidString(): Boolean = MediaFiles.isValidString(this)
