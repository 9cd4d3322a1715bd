package app.ids;

import com.alravio.withu.R;

/**
 * Stands in for the generated resource class R.id under this name: each field is the
 * resource of the same name.
 */
public final class ResourceIds {
    public static final int access_button = R.id.access_button;
    public static final int access_text = R.id.access_text;
    public static final int confirm_pass_layout = R.id.confirm_pass_layout;
    public static final int et_confirm_pass = R.id.et_confirm_pass;
    public static final int et_new_pass = R.id.et_new_pass;
    public static final int et_old_password = R.id.et_old_password;
    public static final int new_pass_layout = R.id.new_pass_layout;
    public static final int old_password_layout = R.id.old_password_layout;

    private ResourceIds() {
    }
}
