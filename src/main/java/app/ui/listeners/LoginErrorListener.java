/*
 * Reacts to a failed login-related task by clearing the activity's loading state and showing the
 * generic something-went-wrong dialog. The three branches run the same steps and differ only in
 * the parameter name given to the null check on the exception. Any mode other than 0 or 1 takes
 * the default branch, so every mode value ends in the same dialog.
 */
package app.ui.listeners;

import com.google.android.gms.tasks.OnFailureListener;
import com.alravio.withu.R;
import com.alravio.withu.ui.activities.LoginActivity;

final public class LoginErrorListener implements OnFailureListener {
    /**
     * Branch selector; since every branch behaves the same, any int value gives identical results.
     */
    public final int mode;
    public final LoginActivity activity;

    public LoginErrorListener(LoginActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception e) {
        switch(mode) {
            case 0:
                final LoginActivity activity= this.activity;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "this$0");
                // Throws if the exception passed in is null, before the loading state is reset.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(e, "e");
                // The loading state is cleared first, so the screen leaves its busy state before
                // the dialog appears.
                activity.resetLoadingState();
                String reason= activity.getString(R.string.something_went_wrong);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(reason, "getString(R.string.something_went_wrong)");
                activity.showErrorDialog(reason);
                break;
            case 1:
                final LoginActivity activity2= this.activity;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity2, "this$0");
                // Same checks as mode 0; only the label given for the exception differs.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(e, "it");
                activity2.resetLoadingState();
                String reason2= activity2.getString(R.string.something_went_wrong);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(reason2, "getString(R.string.something_went_wrong)");
                activity2.showErrorDialog(reason2);
                break;
            default:
                final LoginActivity activity3= this.activity;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity3, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(e, "e");
                // Reached for every mode other than 0 and 1, with the same steps as those two.
                activity3.resetLoadingState();
                String reason3= activity3.getString(R.string.something_went_wrong);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(reason3, "getString(R.string.something_went_wrong)");
                activity3.showErrorDialog(reason3);
        }
    }
}
