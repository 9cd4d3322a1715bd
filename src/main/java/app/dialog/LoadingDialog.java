/*
 * A borderless loading dialog that fills the screen over a dimmed background and plays a pulse
 * animation on a heart image and a circle behind it. It also implements the cancel,
 * upload-progress and upload-paused callbacks, so one object can serve as those listeners. Only
 * the cancel callback acts, by dismissing the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.alravio.withu.R;

public class LoadingDialog extends Dialog implements DialogInterface.OnCancelListener,
    OnProgressListener, OnPausedListener {

  public Context context;
  public ImageView heartImage;
  public View circleBackground;

  public LoadingDialog(Context context) {
    super(context);
    this.context = context;
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.dialog_loading, null);
    // The title feature must be requested before setContentView, or the window rejects it.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Window styling and content are only applied when the dialog has a window; the inflated view
    // is still used below either way.
    if (getWindow() != null) {
      getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      setContentView(view);
      getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      // Dims whatever is behind the dialog to 40 percent.
      getWindow().setDimAmount(.4f);
    }
    heartImage = view.findViewById(R.id.heart);
    circleBackground = view.findViewById(R.id.circleBg);
    // Each view gets its own loaded instance of the pulse animation.
    heartImage.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.pulse));
    circleBackground.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.pulse));
  }

  @Override
  public void onCancel(DialogInterface dialogInterface) {
    this.dismiss();
  }

  /**
   * Progress and pause notifications are accepted but ignored.
   */
  @Override
  public void onProgress(Object o) {
  }

  @Override
  public void onPaused(Object o) {
  }

}
