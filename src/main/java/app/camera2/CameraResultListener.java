/*
 * Forwards a media list that a launched activity returned as the camera activity's own result,
 * then finishes the camera activity.
 */
package app.camera2;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.alravio.withu.modules.camera.CameraActivity;

import java.util.ArrayList;

import helpers.IdGenerator;

public class CameraResultListener implements ActivityResultCallback {
  public final CameraActivity activity;

  public CameraResultListener(CameraActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onActivityResult(Object result) {
    ActivityResult activityResult = (ActivityResult) result;
    // Only an OK result whose data holds a media_list extra is handled; any other result sets no
    // result and leaves the activity open.
    if (activityResult.getResultCode() == Activity.RESULT_OK && activityResult.getData() != null && activityResult.getData().getParcelableArrayListExtra("media_list") != null) {
      final ArrayList<Parcelable> list = new ArrayList<>(activityResult.getData().getParcelableArrayListExtra("media_list"));
      if (!list.isEmpty()) {
        final Intent resultIntent = new Intent();
        resultIntent.putParcelableArrayListExtra("media_list", list);
        activity.setResult(Activity.RESULT_OK, resultIntent);
      } else {
        // An empty list is reported as cancelled rather than OK, so the caller never receives an
        // empty media list.
        activity.setResult(Activity.RESULT_CANCELED);
      }
      activity.finish();
      IdGenerator.release(activity.resource);
    }
  }
}
