/*
 * Bottom-sheet-like dialog for choosing the photo quality among four radio buttons. The choice is
 * stored under the selected_photo_quality preference as one of super_high, high, medium or low. On
 * opening, the stored value is read back to check the matching button. Mutual exclusion is done by
 * checkRadio rather than a radio group. When super high is not allowed, its row is greyed out and
 * a tap on it is forwarded to the ChatMenuListener instead.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.alravio.withu.R;
import com.alravio.withu.modules.customviews.CustomTextView;

import app.listeners.ChatMenuListener;
import app.ui.AppPrefs;

public class PhotoQualityDialog extends Dialog implements CompoundButton.OnCheckedChangeListener {
  public RadioButton lowRadio, mediumRadio, highRadio, superHighRadio;
  public ChatMenuListener listener;
  public AppCompatImageView backButton;
  public LinearLayoutCompat superContainer;

  public CustomTextView superHighText;

  public PhotoQualityDialog(Context context, ChatMenuListener listener,
      boolean enabledSuperHigh) {
    super(context);
    this.listener = listener;

    LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = li.inflate(R.layout.dialog_photo_dialog, null);
    requestWindowFeature(1);
    setContentView(view);

    // Stretches the window to full width while keeping its height to the content.
    Window window = this.getWindow();
    WindowManager.LayoutParams wlp = null;
    if (window != null) {
      wlp = window.getAttributes();
      wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
      wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      window.setLayout(wlp.width, wlp.height);
    }

    superHighRadio = view.findViewById(R.id.rb_super_high);
    mediumRadio = view.findViewById(R.id.rb_medium);
    highRadio = view.findViewById(R.id.rb_high);
    lowRadio = view.findViewById(R.id.rb_low);
    superHighText = view.findViewById(R.id.tv_super_high);
    superContainer = view.findViewById(R.id.ll_super_container);
    backButton = view.findViewById(R.id.iv_back);

    // Listeners are attached before the stored choice is checked, so the initial check also goes
    // through onCheckedChanged and rewrites the same preference value.
    superHighRadio.setOnCheckedChangeListener(this);
    highRadio.setOnCheckedChangeListener(this);
    mediumRadio.setOnCheckedChangeListener(this);
    lowRadio.setOnCheckedChangeListener(this);


    AppPrefs.getSelectedPhotoQuality();
    String quality = AppPrefs.getSelectedPhotoQuality();

    backButton.setOnClickListener(new DismissClickListener(this));

    // Compares case-insensitively; an unknown or empty stored value leaves every button unchecked.
    if (quality.equalsIgnoreCase("super_high")) {
      checkRadio(superHighRadio);
    } else if (quality.equalsIgnoreCase("high")) {
      checkRadio(this.highRadio);
    } else if (quality.equalsIgnoreCase("medium")) {
      checkRadio(this.mediumRadio);
    } else if (quality.equalsIgnoreCase("low")) {
      checkRadio(this.lowRadio);
    }
    // With super high disabled, a tap on its container is only handled when a listener is set: the
    // container's id is passed on and the dialog is cancelled.
    if (enabledSuperHigh) {
      superHighText.setEnabled(true);
      superHighRadio.setEnabled(true);
    } else {
      superHighText.setEnabled(false);
      superHighRadio.setEnabled(false);
      superContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ChatMenuListener listener = PhotoQualityDialog.this.listener;
          if (listener != null) {
            listener.onMenuItemSelected(view.getId());
            PhotoQualityDialog.this.cancel();
          }
        }
      });
    }
  }

  /**
   * Clears all four buttons and then checks the given one, so exactly one stays checked.
   */
  public final void checkRadio(RadioButton radioButton) {
    superHighRadio.setChecked(false);
    highRadio.setChecked(false);
    mediumRadio.setChecked(false);
    lowRadio.setChecked(false);
    radioButton.setChecked(true);
  }

  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean selected) {
    // Unchecking notifications, including those fired by checkRadio's own clearing, are ignored.
    if (!selected) {
      return;
    }
    checkRadio((RadioButton) compoundButton);

    // Each button id saves its matching string, the same strings the constructor reads back, then
    // closes the dialog.
    switch (compoundButton.getId()) {
      case R.id.rb_high:
        AppPrefs.putStringPref("selected_photo_quality", "high");
        cancel();
        break;
      case R.id.rb_low:
        AppPrefs.putStringPref("selected_photo_quality", "low");
        cancel();
        break;
      case R.id.rb_medium:
        AppPrefs.putStringPref("selected_photo_quality", "medium");
        cancel();
        break;
      case R.id.rb_super_high:
        AppPrefs.putStringPref("selected_photo_quality", "super_high");
        cancel();
        break;
    }
  }
}
