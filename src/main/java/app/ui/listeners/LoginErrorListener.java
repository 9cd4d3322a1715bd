package app.ui.listeners;

import com.google.android.gms.tasks.OnFailureListener;
import com.alravio.withu.R;
import com.alravio.withu.ui.activities.LoginActivity;

/**
 * All three modes reset the loading state and show the same generic error dialog. Any mode above 1
 * takes the default branch.
 */
final public class LoginErrorListener implements OnFailureListener {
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
                qa.h_2.e(activity, "this$0");
                qa.h_2.e(e, "e");
                // The loading state is reset before the dialog is shown.
                activity.resetLoadingState();
                String reason= activity.getString(R.string.something_went_wrong);
                qa.h_2.d(reason, "getString(R.string.something_went_wrong)");
                activity.showErrorDialog(reason);
                break;
            case 1:
                final LoginActivity activity2= this.activity;
                qa.h_2.e(activity2, "this$0");
                qa.h_2.e(e, "it");
                activity2.resetLoadingState();
                String reason2= activity2.getString(R.string.something_went_wrong);
                qa.h_2.d(reason2, "getString(R.string.something_went_wrong)");
                activity2.showErrorDialog(reason2);
                break;
            default:
                final LoginActivity activity3= this.activity;
                qa.h_2.e(activity3, "this$0");
                qa.h_2.e(e, "e");
                activity3.resetLoadingState();
                String reason3= activity3.getString(R.string.something_went_wrong);
                qa.h_2.d(reason3, "getString(R.string.something_went_wrong)");
                activity3.showErrorDialog(reason3);
        }
    }
}
