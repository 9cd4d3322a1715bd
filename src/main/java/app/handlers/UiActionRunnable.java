/*
 * Runs one of many deferred single-value actions chosen by tag, casting data to the type that tag
 * expects. Tags 0 and 1 report to a QueryCallback. Tags 2 to 5 pass the value to Firebase and
 * transport helpers or remove a Firestore listener. Tags 6 to 13 act on app views and activities:
 * they notify a pattern hash, dispatch a click, redraw a checkbox, reveal the disconnect screen's
 * access button, open the store page for Google Play services, show the keyboard popup, show slide
 * controls and invoke a callback. Any other tag treats data as a String for BoxStore.
 */
package app.handlers;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.firebase.appcheck.internal.DefaultTokenRefresher;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.installations.FirebaseInstallations;
import com.alravio.withu.modules.commons.views.PatternTab;
import com.alravio.withu.modules.filepicker.views.SmoothCheckBox;
import com.alravio.withu.ui.activities.DisconnectActivity;
import com.alravio.withu.ui.activities.LoginActivity;
import com.alravio.withu.ui.activities.NotepadActivity;
import com.alravio.withu.ui.activities.SlideMediaActivity;

import app.popup.KeyboardPopup;
import clicks.ClickHandler;
import app.ui.listeners.MutedAnimatorEndListener;
import kotlin.jvm.functions.Function0;
import helpers.CallbackHelper;
import runtime.Checks;

import io.objectbox.BoxStore;

import java.util.ArrayList;
import java.util.Collections;

public final class UiActionRunnable implements Runnable {
    // Selects which action run() performs.
    public final int tag;
    /**
     * Its type depends on tag; a mismatch surfaces as ClassCastException only when run() executes.
     */
    public final Object data;

    public UiActionRunnable(Object data, int tag) {
        this.tag = tag;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (tag) {
            case 0:
                TransactionHandle transactionHandle = (TransactionHandle) data;
                // Tag 0 sends the fixed text "TRANSACTION SUCCESSFUL" with an empty argument list
                // rather than real SQL.
                transactionHandle.db.onQuery("TRANSACTION SUCCESSFUL", Collections.emptyList());
                break;
            case 1:
                SqlStatement sqlStatement = (SqlStatement) data;
                // Tag 1 replays a prepared SqlStatement through the callback stored on the
                // statement itself.
                sqlStatement.db.onQuery(sqlStatement.sql, sqlStatement.args);
                break;
            case 2:
                WorkInitializer.b((WorkInitializer) data);
                break;
            case 3:
                DefaultTokenRefresher.a((DefaultTokenRefresher) data);
                break;
            case 4:
                ((ListenerRegistration) data).remove();
                break;
            case 5:
                FirebaseInstallations.b((FirebaseInstallations) data);
                break;
            case 6:
                PatternTab patternTab = (PatternTab) data;
                Checks.checkNotNullParameter(patternTab, "this$0");

                // Reports the tab's current hash, with 0 as the second argument, to the tab's hash
                // listener.
                patternTab.getHashListener().onHashChanged(patternTab.currentHash, 0);
                break;
            case 7:
                ClickHandler handler = (ClickHandler) data;
                ClickHandler.Constants constants = ClickHandler.DEFAULT;
                Checks.checkNotNullParameter(handler, "this$0");

                handler.dispatchClick();
                break;
            case 8:
                SmoothCheckBox checkBox = (SmoothCheckBox) data;
                SmoothCheckBox.Style style = SmoothCheckBox.DEFAULT_STYLE;
                Checks.checkNotNullParameter(checkBox, "this$0");

                // postInvalidate only schedules a redraw, so it may be called off the UI thread.
                checkBox.postInvalidate();
                break;
            case 9:
                DisconnectActivity disconnectActivity = (DisconnectActivity) data;
                Checks.checkNotNullParameter(disconnectActivity, "this$0");

                ProgressBar progressBar = disconnectActivity.progressBar;
                Checks.checkNotNull(progressBar);
                // The progress bar fades to alpha 0 over 200 ms, while the access text and button
                // are shown at once.
                progressBar.animate()
                        .alpha(0.f)
                        .setDuration(200)
                        .setListener(new MutedAnimatorEndListener())
                        .start();

                TextView tvAccess = disconnectActivity.accessText;
                Checks.checkNotNull(tvAccess);
                tvAccess.setVisibility(View.VISIBLE);

                tvAccess = disconnectActivity.accessText;
                Checks.checkNotNull(tvAccess);
                tvAccess.setAlpha(1.f);

                FrameLayout bAccess = disconnectActivity.accessButton;
                Checks.checkNotNull(bAccess);
                bAccess.setElevation(4.0f);

                bAccess = disconnectActivity.accessButton;
                Checks.checkNotNull(bAccess);
                // Width is 250 dp converted to pixels, for example 500 px at density 2.0; changing
                // the LayoutParams field alone does not trigger a new layout, which is why
                // requestLayout follows.
                bAccess.getLayoutParams().width = (int) (disconnectActivity.getResources().getDisplayMetrics().density * 250);

                bAccess = disconnectActivity.accessButton;
                Checks.checkNotNull(bAccess);
                bAccess.requestLayout();
                break;

            case 10:
                LoginActivity loginActivity = (LoginActivity) data;
                Checks.checkNotNullParameter(loginActivity, "this$0");

                // "com.google.android.gms" is a constant for package name for Google Play services.
                String strAppPackageName = "com.google.android.gms";
                try {
                    // The intent targets the market details URI for that package; starting it
                    // throws ActivityNotFoundException when nothing handles it, which the catch
                    // absorbs.
                    loginActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(Checks.concat("market://details?id=", strAppPackageName))));
                } catch (Exception anfe) {
                    /*
                     * If no app handles market links, open the store page in the browser
                     * */
                    loginActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(Checks.concat("https://play.google.com/store/apps/details?id=", strAppPackageName))));
                }
                break;
            case 11:
                NotepadActivity notepadActivity = (NotepadActivity) data;
                Checks.checkNotNullParameter(notepadActivity, "this$0");

                KeyboardPopup keyboardPopup = notepadActivity.keyboardHelper;
                Checks.checkNotNull(keyboardPopup);
                // An already visible popup is left as it is, so repeated posts do not show it
                // again.
                if (keyboardPopup.isShowing())
                    break;
                // showAtLocation needs the anchor attached to a window; with a null token the
                // popup is not shown and no retry is scheduled here.
                if(keyboardPopup.anchorView.getWindowToken() != null) {
                    // ColorDrawable(0) is fully transparent, and gravity 0 with offsets 0, 0
                    // places the popup at the window's origin.
                    keyboardPopup.setBackgroundDrawable(new ColorDrawable(0));
                    keyboardPopup.showAtLocation(keyboardPopup.anchorView, 0, 0, 0);
                }
                break;
            case 12:
                SlideMediaActivity slideMediaActivity = (SlideMediaActivity) data;
                Checks.checkNotNullParameter(slideMediaActivity, "this$0");

                androidx.appcompat.app.ActionBar actionBar = slideMediaActivity.getSupportActionBar();
                // The support action bar may be absent, so it is shown only when present, while
                // the controls view is required to exist.
                if(actionBar != null)
                    actionBar.show();

                ViewGroup controlsView = slideMediaActivity.controlsView;
                Checks.checkNotNull(controlsView);
                controlsView.setVisibility(View.VISIBLE);
                break;
            case 13:
                Function0 callback = (Function0) data;
                ArrayList<String> m = CallbackHelper.items;
                Checks.checkNotNullParameter(callback, "$callback");
                // Runs the callback on whatever thread executes this runnable.
                callback.invoke();
                break;
            default:
                // Passes data as a String, with true, to BoxStore.C, then sets BoxStore.z to null.
                BoxStore.C((String) data, true);
                BoxStore.z = null;
                break;
        }
    }
}
