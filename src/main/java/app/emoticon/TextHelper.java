/*
 * Two string helpers: one backslash-escapes special characters, and one turns HTML into a Spanned
 * after replacing media tags with single-character placeholders.
 */
package app.emoticon;

import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

public class TextHelper {
    public static String escapeString(String str) {
        String escStr = str;
        // Backslashes must be doubled first, or the backslashes added by the later steps would be
        // doubled too. For example, C:\x becomes C:\\x.
        escStr = escStr.replaceAll("\\\\", "\\\\\\\\");
        escStr = escStr.replaceAll("\\n", "\\\\n");
        escStr = escStr.replaceAll("\\r", "\\\\r");
        // In the regex, \00 is the octal escape for the NUL character, which becomes a backslash
        // followed by 0.
        escStr = escStr.replaceAll("\\00", "\\\\0");
        escStr = escStr.replaceAll("'", "\\\\'");
        return escStr;
    }

    public static Spanned toHtmlSpanned(String text) {
        Spanned sp = new SpannableString("");
        // Null or empty text returns an empty SpannableString.
        if ((text != null) && !TextUtils.isEmpty(text)) {
            //Replace image tags with a placeholder
            text = text.replaceAll("<img .*?</img>","\uD83D\uDCF7\n");
            // The paired form is replaced first so it goes as one unit. The bare <img ...> rule
            // after it would leave a stray </img> behind.
            text = text.replaceAll("<img .*?/>","\uD83D\uDCF7\n");
            text = text.replaceAll("<img .*?>","\uD83D\uDCF7\n");
            //Replace video tags with a placeholder
            text = text.replaceAll("<video .*?>","\uD83C\uDFA5\n");
            //Replace frames with a placeholder
            text = text.replaceAll("<iframe (.*?)>","\uD83C\uDFA5\n");
            text = text.replaceAll("<audio .*?>Your phone does not support the audio element.</audio>", "\uD83D\uDCFB");
            // API 24 and later use the flags overload with legacy mode; older versions use the
            // single-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //noinspection deprecation
                sp = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
            } else {
                //noinspection deprecation
                sp = Html.fromHtml(text);
            }
        }
        return sp;
    }
}
