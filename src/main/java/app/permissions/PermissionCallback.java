package app.permissions;

import java.util.List;

/**
 * Answer to a PermissionRequest given with withCallback: all granted, some denied (the user may
 * be asked again), or denied for good ("don't ask again"), each with the permissions denied.
 */
public abstract class PermissionCallback {
    public abstract void onAllRequiredPermissionsGranted();

    public abstract void onSomeRequiredPermissionsDenied(List<String> deniedPermissions);

    public abstract void onPermissionPermanentlyDenied(List<String> deniedPermissions);
}
