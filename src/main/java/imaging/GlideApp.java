package imaging;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import app.glide2.AppRequestManager;

/**
 * The app's entry to Glide: the request manager of a context, activity or fragment, made as an
 * AppRequestManager by the app's generated Glide module (GeneratedAppGlideModuleImpl), so every
 * request keeps the app's typed builders and options.
 */
public final class GlideApp {
    private GlideApp() {
    }

    public static AppRequestManager with(Context context) {
        return (AppRequestManager) Glide.with(context);
    }

    public static AppRequestManager with(Activity activity) {
        return (AppRequestManager) Glide.with(activity);
    }

    public static AppRequestManager with(FragmentActivity activity) {
        return (AppRequestManager) Glide.with(activity);
    }

    public static AppRequestManager with(Fragment fragment) {
        return (AppRequestManager) Glide.with(fragment);
    }

    public static AppRequestManager withContext(Context context) {
        return with(context);
    }

    public static AppRequestManager withActivity(Activity activity) {
        return with(activity);
    }
}
