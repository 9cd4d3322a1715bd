/*
 * Receives a Boolean permission result and acts for the fragment according to the type. Type 0
 * opens the photo options menu when permission is granted. Other types open a single-image picker.
 * A denial always ends in a long toast. The menu's items go to DialogClickListener type 0, whose
 * item 1 requests permissions again and lands back here as type 1, so the two classes form one
 * flow.
 */
package app.chat;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.alravio.withu.R;
import com.alravio.withu.application.WITHU;

import app.adapters.IconSpinnerAdapter;
import io.reactivex.rxjava3.functions.Consumer;
import filepicker.ImagePickerBuilder;
import filepicker.SelectionState;

public final class PermissionCallback implements Consumer {
    public final int type;
    public final HomeFragment fragment;

    public PermissionCallback(HomeFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object obj) {
        Fragment fragment;
        switch (this.type) {
            case 0:
                HomeFragment homeFragment = this.fragment;
                Boolean granted = (Boolean) obj;
                if (granted && homeFragment.requireActivity() != null && !homeFragment.requireActivity().isFinishing()) {
                    // Icons and titles are matched by index, and the list position becomes "which"
                    // in DialogClickListener: 0 is camera, 1 is gallery, 2 is remove.
                    homeFragment.optionIcons = new Integer[]{R.string.still_camera, R.string.gallery_icon, R.string.trash_icon};
                    homeFragment.optionTitles = WITHU.getInstance().getResources().getStringArray(R.array.options_image_available);
                    homeFragment.optionsAdapter = new IconSpinnerAdapter(homeFragment.getActivity(), homeFragment.optionTitles, homeFragment.optionIcons);
                    // The adapter is kept on the fragment, so each grant replaces the previous
                    // menu's data.
                    new AlertDialog.Builder(homeFragment.requireActivity()).setAdapter(homeFragment.optionsAdapter, new DialogClickListener(homeFragment, 0)).show();
                } else {
                    Toast.makeText(homeFragment.getActivity(), homeFragment.getString(R.string.permission_request_denied), Toast.LENGTH_LONG).show();
                }
                return;
            default:
                fragment = this.fragment;
                Boolean bool = (Boolean) obj;
                if (bool) {
                    ImagePickerBuilder imagePickerBuilder = new ImagePickerBuilder();
                    // A maximum count of 1 limits the picker to one image, the partner photo.
                    imagePickerBuilder.setMaxCount(1);
                    String string = fragment.getResources().getString(R.string.select_pf);
                    imagePickerBuilder.setTitle(string);
                    // These SelectionState fields are static, so these settings stay in effect for
                    // every later picker launch until something else changes them.
                    SelectionState.gridView = false;
                    SelectionState.showVideos = true;
                    SelectionState.selectAllowed = true;
                    SelectionState.showThumbnails = false;
                    imagePickerBuilder.setMediaType(1);
                    // Started from the fragment, so the picked photo (233) comes back to it.
                    imagePickerBuilder.start(fragment);
                    return;
                }
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.permission_request_denied), Toast.LENGTH_LONG).show();
                return;
        }
    }
}
