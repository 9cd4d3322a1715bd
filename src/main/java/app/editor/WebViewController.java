package app.editor;

import android.webkit.WebView;

/**
 * Runs the editing commands of the rich editor page (assets/htmlview/richEditor.html) in the
 * notepad's WebView, e.g. runScript("javascript:foreColor('#ff0000')").
 */
public class WebViewController {

    public final WebView webView;

    public WebViewController(WebView webView) {
        this.webView = webView;
    }

    /**
     * The script is evaluated on the view's thread, so callers on a bridge or worker thread may
     * call it too. A "javascript:" prefix is read by the script engine as a label and does no harm.
     */
    public void runScript(final String script) {
        if (webView == null || script == null) {
            return;
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }
}
