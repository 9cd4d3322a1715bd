/*
 * Blocks typed or pasted text that contains whitespace. One whitespace character in the inserted
 * range makes filter return an empty string, which drops the whole insertion.
 */
package app.ui.listeners

import android.text.InputFilter
import android.text.Spanned

class NoWhitespaceFilter : InputFilter {
    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence {
        for (i in start until end step 1)
            if (Character.isWhitespace(source!![i]))
                return ""
        return source.toString()
    }
}
