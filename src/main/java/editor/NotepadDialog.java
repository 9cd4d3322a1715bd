package editor;

import android.webkit.JavascriptInterface;

import app.editor.StyleType;

/**
 * The notepad page's way back to the app: registered on the editor WebView as the JavaScript
 * interface "MRichEditor", it takes the page's replies (see assets/htmlview/richEditor.html).
 * Both methods are called on the WebView's bridge thread, not the main thread.
 */
public abstract class NotepadDialog {

    /** Receives the editor's HTML once, in reply to the next refreshHTML(). */
    public interface NotepadCallback {
        void onHtmlReturned(String html);
    }

    public volatile NotepadCallback saveCallback;

    /** The page's reply to refreshHTML(): the editor's HTML goes to the waiting save callback. */
    @JavascriptInterface
    public void returnHtml(String html) {
        NotepadCallback callback = saveCallback;
        saveCallback = null;
        if (callback != null) {
            callback.onHtmlReturned(html == null ? "" : html);
        }
    }

    /** A style value at the caret, e.g. ("BOLD", "true") or ("FORE_COLOR", "rgb(0, 0, 0)"). */
    @JavascriptInterface
    public void onStyleChanged(String type, String value) {
        StyleType styleType;
        try {
            styleType = StyleType.valueOf(type);
        } catch (IllegalArgumentException | NullPointerException e) {
            return;
        }
        onActionValueChanged(styleType, value == null ? "" : value);
    }

    public abstract void onActionValueChanged(StyleType type, String value);
}
