/*
 * Value-change callback for the expiration picker that rewrites the details text each time the
 * selected index changes.
 */
package app.dialog;

import android.content.Context;

import com.alravio.withu.R;
import com.alravio.withu.modules.customviews.CustomTextView;
import com.alravio.withu.modules.numberpickerview.NumberPickerView;

public class ExpirationValueListener implements NumberPickerView.OnValueChangeListener {
  public final CustomTextView text;
  public final Context context;

  public ExpirationValueListener(CustomTextView text, Context context) {
    this.text = text;
    this.context = context;
  }

  public void onValueChange(NumberPickerView picker, int oldValue, int newValue) {
    // Index 0 gets the fixed no-expiry text; any other index puts that entry's displayed label,
    // such as the hours label, into the disappear-after-seen message.
    if (newValue == 0) {
      this.text.setText(R.string.ExpirationDialog_your_messages_will_not_expire);
    } else {
      this.text.setText(this.context.getString(R.string.ExpirationDialog_your_messages_will_disappear_s_after_they_have_been_seen, new Object[]{picker.getDisplayedValues()[newValue]}));
    }

  }
}
