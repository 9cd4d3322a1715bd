package app.permissions;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user for runtime permissions from an activity or a fragment and hands the answer
 * (true when every permission is granted) to a consumer. Permissions already granted are
 * answered at once; the others are asked for through a fragment without a view added to the
 * screen, which receives the system's answer.
 */
public class PermissionRequest {
    private static final String TAG = "app.permissions.PermissionRequest";

    private final FragmentActivity activity;
    private final FragmentManager fragmentManager;
    private String[] permissions = new String[0];

    public PermissionRequest(FragmentActivity activity) {
        this.activity = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
    }

    public PermissionRequest(Fragment fragment) {
        this.activity = fragment.requireActivity();
        this.fragmentManager = fragment.getChildFragmentManager();
    }

    /** The permissions to ask for. */
    public PermissionRequest request(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequest withPermissions(String... permissions) {
        return request(permissions);
    }

    public PermissionRequest withPermission(String... permissions) {
        return request(permissions);
    }

    public PermissionRequest permission(String... permissions) {
        return request(permissions);
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the permissions and gives result true when all are granted, else false. */
    public void subscribe(Consumer<Boolean> result) {
        boolean allGranted = true;
        for (String permission : permissions) {
            allGranted &= isGranted(permission);
        }
        if (allGranted || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            deliver(result, true);
            return;
        }
        AnswerFragment fragment = (AnswerFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new AnswerFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
        }
        fragment.ask(permissions, result);
    }

    public void onResult(Consumer<Boolean> result) {
        subscribe(result);
    }

    public void request(Consumer<Boolean> result) {
        subscribe(result);
    }

    /** Asks for the permissions and calls result only when all are granted. */
    public void onGranted(final Consumer<Boolean> result) {
        subscribe(granted -> {
            if (granted) {
                result.accept(true);
            }
        });
    }

    /**
     * Asks for the permissions and tells the callback: all granted, or the denied ones, as
     * permanently denied when the system would no longer show the request again.
     */
    public void withCallback(final PermissionCallback callback) {
        subscribe(granted -> {
            if (granted) {
                callback.onAllRequiredPermissionsGranted();
                return;
            }
            List<String> denied = new ArrayList<>();
            List<String> permanentlyDenied = new ArrayList<>();
            for (String permission : permissions) {
                if (!isGranted(permission)) {
                    denied.add(permission);
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        permanentlyDenied.add(permission);
                    }
                }
            }
            if (!permanentlyDenied.isEmpty()) {
                callback.onPermissionPermanentlyDenied(permanentlyDenied);
            } else {
                callback.onSomeRequiredPermissionsDenied(denied);
            }
        });
    }

    static void deliver(Consumer<Boolean> result, boolean granted) {
        try {
            result.accept(granted);
        } catch (Throwable e) {
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }
    }

    /** Receives the system's answer to a permission request. */
    public static class AnswerFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        private Consumer<Boolean> pending;

        void ask(String[] permissions, Consumer<Boolean> result) {
            pending = result;
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode != REQUEST_CODE || pending == null) {
                return;
            }
            boolean allGranted = grantResults.length > 0;
            for (int grant : grantResults) {
                allGranted &= grant == PackageManager.PERMISSION_GRANTED;
            }
            Consumer<Boolean> result = pending;
            pending = null;
            deliver(result, allGranted);
        }
    }
}
