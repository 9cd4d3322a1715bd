/*
 * Click listener that dismisses the photo quality dialog it holds, which that dialog installs on
 * its own back button.
 */
package app.dialog;

import android.view.View;

public class DismissClickListener implements View.OnClickListener {

    public final PhotoQualityDialog dialog;

    public DismissClickListener(PhotoQualityDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
