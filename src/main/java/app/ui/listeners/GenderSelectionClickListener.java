/*
 * Click listener for the gender selection screen, with its behaviour chosen by mode: mode 0
 * records gender code 2 and recolours the options, and any other mode saves the choice. Saving
 * treats gender 0 as nothing picked. Otherwise it animates the button, writes the label onto the
 * activity's User, returns the label as the "gender" extra with RESULT_OK and finishes the
 * activity.
 */
package app.ui.listeners;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.view.View;

import app.adapters.AppUtils;
import app.emoticon.KeyboardUtils;

import com.google.android.material.snackbar.Snackbar;
import com.alravio.withu.R;
import com.alravio.withu.model.User;
import com.alravio.withu.ui.activities.GenderSelectionActivity;

import helpers.IdGenerator;

public final class GenderSelectionClickListener implements android.view.View.OnClickListener {
    public final int mode;
    public final GenderSelectionActivity activity;

    public GenderSelectionClickListener(GenderSelectionActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                handleMaleSelection(activity);
                break;
            default:
                handleSaveAction(activity);
                break;
        }
    }

    private static void handleMaleSelection(GenderSelectionActivity activity) {
        activity.gender = 2;
        activity.updateGenderColors();
    }

    private static void handleSaveAction(GenderSelectionActivity activity) {
        // While gender is still 0, only a snackbar asking for a selection appears and the screen
        // stays open.
        if (activity.gender != 0) {
            // The animation runs from the button's current measured width to the fab_size
            // dimension, in pixels, over 250 ms, bringing the button to the floating button's
            // size.
            int[] widths = new int[]{activity.accessButton.getMeasuredWidth(), (int) activity.getResources().getDimension(R.dimen.fab_size)};
            ValueAnimator animator = ValueAnimator.ofInt(widths);
            animator.addUpdateListener(new ExpandWidthUpdater(activity, 0));
            animator.setDuration(250L);
            animator.start();
            // The text fades out over the same 250 ms, so both animations end together.
            activity.accessText.animate().alpha(0.0F).setDuration(250L).setListener(new GenderProgressBarListener(activity)).start();
            User user = activity.user;
            user.gender = AppUtils.genderLabel(activity.gender);
            String genderLabel = AppUtils.genderLabel(activity.gender);
            Intent result = new Intent();
            result.putExtra("gender", genderLabel);
            KeyboardUtils.hideKeyboardFromFocus(activity.self);
            activity.hideLoading();
            activity.setResult(android.app.Activity.RESULT_OK, result);
            IdGenerator.prepareFinish(activity.self);
            activity.finish();
        } else {
            Snackbar.make(activity.rootView, activity.getString(R.string.select_gender), Snackbar.LENGTH_LONG).show();
        }
    }
}
