/*
 * Dialog for choosing the app's theme colour from a grid of swatches, anchored to the bottom of
 * the screen. Choosing a swatch first asks for confirmation in a GenericDialog and, if confirmed,
 * stores the swatch position under the theme preference and relaunches the app. A separate dark
 * button stores 16 and relaunches with no confirmation. Both paths restart through the static
 * restartApp helper.
 */
package app.dialog;

import app.adapters.ColorSwatchAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.alravio.withu.R;
import com.alravio.withu.application.WITHU;

import app.ui.AppPrefs;

public class ThemeColourDialog extends Dialog {
    public Context context;

    public ThemeColourDialog(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_theme_colour, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        this.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Changes the window attributes in place: bottom gravity, with a 100 pixel offset from
        // that edge.
        WindowManager.LayoutParams wmlp = this.getWindow().getAttributes();
        wmlp.gravity = Gravity.BOTTOM;
        wmlp.x = 100;
        wmlp.y = 100;

        GridView gridView = view.findViewById(R.id.grid_view);
        // Grid positions come from ColorSwatchAdapter, and the clicked position is what gets saved
        // as the theme.
        gridView.setAdapter(new ColorSwatchAdapter(context));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GenericDialog confirmDialog = new GenericDialog(context, 1, new GenericDialog.GenericDialogListener() {
                    @Override
                    public void onConfirm(boolean value) {
                        // Position 0 is stored as -1, any other position as itself, e.g. tapping
                        // position 3 stores 3.
                        AppPrefs.putIntPref("theme", position == 0 ? -1 : position);
                        restartApp(ThemeColourDialog.this);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                confirmDialog.setIconForFlags(2);
                confirmDialog.message = context.getString(R.string.restart_app);
                confirmDialog.message = context.getString(R.string.app_need_restart_apply_theme);
                confirmDialog.confirmText = context.getString(R.string.restart);
                confirmDialog.show();
            }
        });
        findViewById(R.id.btn_dark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View listner) {
                // The dark theme is stored as the fixed value 16 and applied at once.
                AppPrefs.putIntPref("theme", 16);
                restartApp(ThemeColourDialog.this);
            }
        });
    }

    /**
     * Relaunches the app's launcher activity in a new task, clearing activities above it. If the
     * package has no launch intent, nothing happens. The dialog itself is not dismissed here.
     */
    public static void restartApp(ThemeColourDialog _this) {
        Intent mStartActivity = WITHU.getInstance().getPackageManager().getLaunchIntentForPackage(WITHU.getInstance().getPackageName());
        if (mStartActivity != null) {
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _this.context.startActivity(mStartActivity);
        }
    }
}
