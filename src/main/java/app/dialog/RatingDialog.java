/*
 * Dialog asking the user to rate the app, with three outcomes stored in preferences. Cancel and
 * rate both turn off the pref_rating_enabled flag. Rate also opens the store listing for this
 * package. Later stores a timestamp four days ahead in pref_rating_later. Each button closes the
 * dialog afterwards.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.alravio.withu.R;

import java.util.concurrent.TimeUnit;

import app.ui.AppPrefs;

public class RatingDialog extends Dialog implements View.OnClickListener {

    public Context context;
    public AppCompatButton cancelButton, connectButton, laterButton;

    public RatingDialog(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_rating, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        // Sets full width with content height.
        this.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cancelButton = view.findViewById(R.id.bt_cancel);
        connectButton = view.findViewById(R.id.bt_connect);
        laterButton = view.findViewById(R.id.bt_later);
        connectButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        laterButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Turns rating prompts off without opening anything.
            case R.id.bt_cancel:
                AppPrefs.putBooleanPref("pref_rating_enabled", false);
                dismiss();
                break;
            case R.id.bt_connect:
                // The flag is cleared before the store is opened, so it stays off even when the
                // store app is missing.
                AppPrefs.putBooleanPref("pref_rating_enabled", false);
                final String appPackageName = context.getPackageName();
                try {
                    // The market scheme URI is built from this app's own package name; without a
                    // handler, startActivity throws ActivityNotFoundException and a toast is shown
                    // instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(context, R.string.RatingManager_whoops_the_play_store_app_does_not_appear_to_be_installed, Toast.LENGTH_LONG).show();
                }
                dismiss();
                break;
            case R.id.bt_later:
                // Stores now plus 4 days in milliseconds, i.e. the current time plus 345,600,000
                // ms.
                long tommorowDate = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(4);
                AppPrefs.putLongPref("pref_rating_later", tommorowDate);
                dismiss();
                break;
        }
    }

}
