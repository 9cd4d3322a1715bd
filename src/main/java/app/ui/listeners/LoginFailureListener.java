/*
 * Handles a failed login task the same way in both branches: it clears the activity's loading
 * state and shows the generic error dialog. LoginCompleteListener2 uses mode 0 when fetching the
 * messaging token fails. Any other mode takes the default branch, which behaves identically.
 */
package app.ui.listeners;

import com.google.android.gms.tasks.OnFailureListener;
import com.alravio.withu.R;
import com.alravio.withu.ui.activities.LoginActivity;

public final class LoginFailureListener implements OnFailureListener {
    /**
     * Only 0 is told apart from other values, and both paths act the same.
     */
    public final int mode;
    public final LoginActivity activity;

    public LoginFailureListener(LoginActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception e) {
        switch(mode) {
            case 0:
                final LoginActivity activity = this.activity;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "this$0");
                // Throws if the exception passed in is null, before any activity call.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(e, "it");
                activity.resetLoadingState();
                String string = activity.getString(R.string.something_went_wrong);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.something_went_wrong)");
                activity.showErrorDialog(string);
                break;
            default:
                final LoginActivity loginActivity = this.activity;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(loginActivity, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(e, "e");
                // Same steps as mode 0: loading is cleared, then the dialog is shown.
                loginActivity.resetLoadingState();
                String string2 = loginActivity.getString(R.string.something_went_wrong);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.something_went_wrong)");
                loginActivity.showErrorDialog(string2);
        }
    }
}
