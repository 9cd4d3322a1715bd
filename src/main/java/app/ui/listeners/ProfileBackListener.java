/*
 * Handles two profile-screen clicks chosen by kind: 0 opens PlanActivity from the profile's self
 * context, and any other kind closes the profile with an exit animation.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import helpers.IdGenerator;
import com.alravio.withu.ui.activities.PlanActivity;
import com.alravio.withu.ui.activities.ProfileActivity;
import runtime.Checks;

public final class ProfileBackListener implements View.OnClickListener {
    public final int kind;
    public final ProfileActivity activity;

    public ProfileBackListener(ProfileActivity profileActivity, int kind) {
        this.kind = kind;
        this.activity = profileActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                Checks.checkNotNullParameter(this.activity, "this$0");
                ProfileActivity this$0 = this.activity;
                Context context = this$0.self;
                // The profile is not finished here, so going back from PlanActivity returns to it.
                this$0.startActivity(new Intent(context, PlanActivity.class));
                return;
            default:
                Checks.checkNotNullParameter(this.activity, "this$0");
                // Result code 0 is Activity.RESULT_CANCELED; it is set before finish so the caller
                // receives it, and the exit animation is requested through IdGenerator in between.
                this.activity.setResult(0);
                IdGenerator.animateExit(this.activity.self);
                this.activity.finish();
                return;
        }
    }
}
