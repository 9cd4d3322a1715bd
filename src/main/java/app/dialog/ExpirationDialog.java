/*
 * Builds and shows an alert dialog for picking a message expiration time from a number picker.
 * Each entry of the expiration_times integer array, in seconds, becomes a localised label in the
 * largest unit that fits. The entry matching the current expiration is preselected, and an
 * ExpirationValueListener keeps the details text in step with the picker. On the positive button,
 * the chosen index is mapped back to its seconds value and handed to the caller's
 * ExpirationListener.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.alravio.withu.R;
import com.alravio.withu.modules.customviews.CustomTextView;
import com.alravio.withu.modules.numberpickerview.NumberPickerView;

import java.util.concurrent.TimeUnit;

public class ExpirationDialog extends AlertDialog {


  /**
   * Inflates the layout with no parent, so the view exists only through the builder's setView
   * below.
   */
  public static void showExpirationDialog(Context context, int currentExpiration, ExpirationDialog.ExpirationListener listener) {
    View view = LayoutInflater.from(context).inflate(R.layout.expiration_dialog, null);
    NumberPickerView picker = (NumberPickerView)view.findViewById(R.id.expiration_number_picker);
    CustomTextView details = (CustomTextView)view.findViewById(R.id.expiration_details);
    int[] times = context.getResources().getIntArray(R.array.expiration_times);
    String[] labels = new String[times.length];
    // Stays on the last index if no entry matches, e.g. when currentExpiration is below the first
    // array value.
    int selected = times.length - 1;

    for(int i = 0; i < times.length; ++i) {
      int time = times[i];
      String label;
      // Zero or negative seconds mean expiration is off; other values are divided down with
      // integer division, so 90 seconds falls in the minutes branch and shows as 1 minute.
      if (time <= 0) {
        label = context.getString(R.string.expiration_off);
      } else if ((long)time < TimeUnit.MINUTES.toSeconds(1L)) {
        label = context.getResources().getQuantityString(R.plurals.expiration_seconds, time, new Object[]{time});
      } else if ((long)time < TimeUnit.HOURS.toSeconds(1L)) {
        time /= (int)TimeUnit.MINUTES.toSeconds(1L);
        label = context.getResources().getQuantityString(R.plurals.expiration_minutes, time, new Object[]{time});
      } else if ((long)time < TimeUnit.DAYS.toSeconds(1L)) {
        time /= (int)TimeUnit.HOURS.toSeconds(1L);
        label = context.getResources().getQuantityString(R.plurals.expiration_hours, time, new Object[]{time});
      } else if ((long)time < TimeUnit.DAYS.toSeconds(7L)) {
        time /= (int)TimeUnit.DAYS.toSeconds(1L);
        label = context.getResources().getQuantityString(R.plurals.expiration_days, time, new Object[]{time});
      } else {
        time /= (int)TimeUnit.DAYS.toSeconds(7L);
        label = context.getResources().getQuantityString(R.plurals.expiration_weeks, time, new Object[]{time});
      }

      labels[i] = label;
      // select the entry whose range contains the current expiration
      if (currentExpiration >= times[i] && (i == times.length - 1 || currentExpiration < times[i + 1])) {
        selected = i;
      }
    }

    picker.setDisplayedValues(labels);
    picker.setMinValue(0);
    picker.setMaxValue(times.length - 1);
    ExpirationValueListener valueListener = new ExpirationValueListener(details, context);
    picker.setOnValueChangedListener(valueListener);
    picker.setValue(selected);
    // Calls the listener directly with the preselected index so the details text is filled before
    // the user moves the picker.
    valueListener.onValueChange(picker, selected, selected);
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(context.getString(R.string.ExpirationDialog_disappearing_messages));
    builder.setView(view);
    builder.setPositiveButton(17039370, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The picker value is an index into the array, so the same array is read again to turn it
        // into seconds; e.g. index 2 returns times[2].
        int value = ((NumberPickerView)view.findViewById(R.id.expiration_number_picker)).getValue();
        listener.onExpirationSelected(context.getResources().getIntArray(R.array.expiration_times)[value]);
      }
    });
    builder.setNegativeButton(context.getString(17039360), (DialogInterface.OnClickListener)null);
    builder.show();
  }

  protected ExpirationDialog() {
    super(null, 0);
  }

  public interface ExpirationListener {
    void onExpirationSelected(int expiration);
  }
}
