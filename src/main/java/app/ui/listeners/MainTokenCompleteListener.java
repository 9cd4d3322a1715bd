/*
 * Stores a fresh messaging registration token on the signed-in user's record. The result is used
 * only when the task succeeded, the token passes MediaFiles.isValidString, a Firebase user exists
 * and the activity has a current user. The user is found by the email saved under the mineEmail
 * preference. The outcome of updateUser is recorded in the first_run_timeline preference.
 */
package app.ui.listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.alravio.withu.model.User;
import com.alravio.withu.ui.activities.MainActivity;

import callbacks.PartnerCallback;
import app.emoticon.CoupleHelper;
import app.emoticon.MediaFiles;
import app.ui.AppPrefs;

public class MainTokenCompleteListener implements OnCompleteListener<String> {

    public final MainActivity activity;

    public MainTokenCompleteListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<String> task) {
        if (!task.isSuccessful()) {
            return;
        }
        // Get new FCM registration token
        String token = task.getResult();
        if (!MediaFiles.isValidString(token) || !CoupleHelper.hasFirebaseUser()
                || activity.currentUser == null) {
            return;
        }
        User myUser = activity.userRepository.getUserByEmail(AppPrefs.getStringPrefOrNull("mineEmail"));
        // When no user is found for that email, the token is not saved.
        if (myUser != null) {
            myUser.setFcmToken(token);
            myUser.updateUser(new PartnerCallback() {
                @Override
                public void onSuccess() {
                    // Only a successful update sets the flag true; no internet and failure both
                    // set it false.
                    AppPrefs.putBooleanPref("first_run_timeline", true);
                }

                @Override
                public void onNoInternet() {
                    AppPrefs.putBooleanPref("first_run_timeline", false);
                }

                @Override
                public void onFailure() {
                    AppPrefs.putBooleanPref("first_run_timeline", false);
                }
            });
        }
    }
}
