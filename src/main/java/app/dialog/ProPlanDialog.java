/*
 * Dialog that advertises the paid plans, with one button that opens PlanActivity and one that
 * simply closes. Creating it immediately sets the pro_plan_completed preference to true. That
 * happens even if the dialog is never shown or neither button is pressed.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.alravio.withu.R;
import com.alravio.withu.ui.activities.PlanActivity;

import java.util.Objects;

import app.ui.AppPrefs;
import helpers.IdGenerator;

public class ProPlanDialog extends Dialog implements View.OnClickListener {
    public AppCompatActivity activity;
    public AppCompatButton cancelButton;

    public ProPlanDialog(AppCompatActivity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_pro_plan, null);
        requestWindowFeature(1);
        setContentView(view);
        // requireNonNull throws a NullPointerException if the dialog has no window, instead of
        // skipping the layout.
        Objects.requireNonNull(this.getWindow()).setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cancelButton = view.findViewById(R.id.bt_cancel);
        AppCompatButton plansButton = view.findViewById(R.id.btn_plans);
        plansButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Written in the constructor, so building the dialog alone counts as having shown it.
        AppPrefs.putBooleanPref("pro_plan_completed", true);
    }

    @Override
    public void onClick(View view) {
        Intent i;
        switch (view.getId()) {
            // Starts the plans screen from the host activity, reports the launch to IdGenerator,
            // and only then dismisses.
            case R.id.btn_plans:
                i = new Intent(activity, PlanActivity.class);
                activity.startActivity(i);
                IdGenerator.onActivityLaunched(activity);
                dismiss();
                break;
            // Cancel just closes and leaves the preference as already set.
            case R.id.bt_cancel:
                dismiss();
                break;
        }
    }

}
