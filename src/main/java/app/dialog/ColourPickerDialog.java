/*
 * Hosts a ColorPickerView, centred and seeded with an initial colour, in an AlertDialog with OK
 * and Cancel buttons; OK reads the view's current colour and returns it together with the caller's
 * requestCode through ColourSelectedCallback.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.ui.ColorPickerView;

public class ColourPickerDialog extends AlertDialog {


    /**
     * The requestCode comes back unchanged, letting one callback tell apart several pickers it
     * opened.
     */
    public interface ColourSelectedCallback {
        void onColourSelected(int selectedColour, int requestCode);
    }

    public final ColourSelectedCallback callback;
    public ColorPickerView colourView;
    public int requestCode;

    public ColourPickerDialog(Context context, int initialColour, ColourSelectedCallback callback, int requestCode) {
        super(context);
        this.callback = callback;
        this.requestCode = requestCode;
        RelativeLayout container = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        colourView = new ColorPickerView(context);
        colourView.setColor(initialColour);
        container.addView(colourView, params);

        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), onButtonClickListener);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), onButtonClickListener);
        setView(container);
    }

    /**
     * As a field initialiser it is assigned after super(context) but before the rest of the
     * constructor body runs, so it is already non-null when passed to setButton. Cancel dismisses;
     * OK requires a non-null callback.
     */
    public OnClickListener onButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == BUTTON_NEGATIVE) {
                dialog.dismiss();
            } else if (which == BUTTON_POSITIVE) {
                int selectedColour = colourView.getColor();
                callback.onColourSelected(selectedColour, requestCode);
            }
        }
    };
}
