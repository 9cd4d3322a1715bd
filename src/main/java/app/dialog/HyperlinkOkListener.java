/*
 * Click listener that passes an OK tap to HyperlinkDialog.submitLink for the dialog it holds.
 */
package app.dialog;

import android.view.View;

public class HyperlinkOkListener implements View.OnClickListener {
        public final HyperlinkDialog dialog;

        public HyperlinkOkListener(HyperlinkDialog dialog) {
            this.dialog = dialog;
        }

        public void onClick(View v) {
            HyperlinkDialog.submitLink(this.dialog);
        }
    }
