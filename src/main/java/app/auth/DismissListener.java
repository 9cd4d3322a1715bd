package app.auth;

import android.content.DialogInterface;

/**
 * The OK button of a warning that only informs: it closes the dialog.
 */
public class DismissListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
