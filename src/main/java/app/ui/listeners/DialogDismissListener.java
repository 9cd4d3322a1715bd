/*
 * Dialog button listener whose behaviour is fixed by its mode: mode 0 (SETTINGS_INSTANCE) takes no
 * action, and every other mode, such as SLIDE_INSTANCE with 1, dismisses the dialog. The clicked
 * option index is not consulted.
 */
package app.ui.listeners;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public final int mode;

    /**
     * Shared instances; the listener holds nothing per dialog, so one object can serve any number
     * of dialogs.
     */
    public static final DialogDismissListener SETTINGS_INSTANCE = new DialogDismissListener(0);
    public static final DialogDismissListener SLIDE_INSTANCE = new DialogDismissListener(1);

    public DialogDismissListener(int type) {
        this.mode = type;
    }

    @Override
    public final void onClick(DialogInterface dialog, int option) {
        switch (mode) {
            case 0:
                handleSettingsDismiss(dialog);
                break;
            default:
                handleSlideDismiss(dialog);
                break;
        }
    }

    private static void handleSettingsDismiss(DialogInterface dialog) {
    }

    private static void handleSlideDismiss(DialogInterface dialog) {
        dialog.dismiss();
    }
}
