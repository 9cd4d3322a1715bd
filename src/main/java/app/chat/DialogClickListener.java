/*
 * Handles a click in a dialog according to the type given at construction. Type 0 treats the owner
 * as a HomeFragment and acts on the chosen partner photo option. Any other type treats the owner
 * as a Presenter and confirms it. The owner is cast for the given type, so an owner that doesn't
 * match its type throws ClassCastException.
 */
package app.chat;

import android.content.DialogInterface;
import android.content.Intent;

import com.alravio.withu.modules.camera.CameraActivity;

import app.permissions.PermissionRequest;
import app.presenter.Presenter;
import app.ui.AppPrefs;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Object owner;

    public DialogClickListener(Object owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int type = this.type;
        Object obj = this.owner;
        switch (type) {
            case 0:
                HomeFragment homeFragment = (HomeFragment) obj;
                // 0: take a photo, 1: pick an image, 2: remove the current photo
                if (which == 0) {
                    Intent intent = new Intent(homeFragment.getActivity(), CameraActivity.class);
                    intent.putExtra("cType", "photo");
                    // The camera result returns to the fragment's onActivityResult with request
                    // code 116.
                    homeFragment.startActivityForResult(intent, 116);
                } else if (which == 1) {
                    // A granted or denied result goes to PermissionCallback type 1, which opens
                    // the image picker or shows a toast.
                    new PermissionRequest(homeFragment).request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA")
                            .subscribe(new PermissionCallback(homeFragment, 1));
                } else if (which == 2) {
                    // Storing null clears the saved photo before the fragment redraws it.
                    AppPrefs.putStringPref("partnerDP", null);
                    homeFragment.refreshPartnerPhoto();
                }
                return;
            default:
                ((Presenter) obj).onConfirmed();
                return;
        }
    }
}
