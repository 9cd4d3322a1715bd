package app.ui.listeners;

import com.google.android.gms.tasks.OnFailureListener;
import com.alravio.withu.R;
import com.alravio.withu.ui.activities.LoginActivity;

/**
 * Both modes do the same thing: reset the loading state, then show the generic "something went
 * wrong" dialog. Any mode other than 0 takes the default branch.
 */
public final class LoginFailureListener implements OnFailureListener {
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
                qa.h_2.e(activity, "this$0");
                qa.h_2.e(e, "it");
                activity.resetLoadingState();
                String string = activity.getString(R.string.something_went_wrong);
                qa.h_2.d(string, "getString(R.string.something_went_wrong)");
                activity.showErrorDialog(string);
                break;
            default:
                final LoginActivity loginActivity = this.activity;
                qa.h_2.e(loginActivity, "this$0");
                qa.h_2.e(e, "e");
                loginActivity.resetLoadingState();
                String string2 = loginActivity.getString(R.string.something_went_wrong);
                qa.h_2.d(string2, "getString(R.string.something_went_wrong)");
                loginActivity.showErrorDialog(string2);
        }
    }
}
