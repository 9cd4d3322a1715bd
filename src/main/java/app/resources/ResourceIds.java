package app.resources;

import com.alravio.withu.R;

/**
 * Stands in for the generated resource class R.id under this name: each field is the
 * resource of the same name.
 */
public final class ResourceIds {
    public static final int access_text = R.id.access_text;
    public static final int main_header_container = R.id.main_header_container;
    public static final int progress_bar = R.id.progress_bar;
    public static final int textInputEditTextEmail = R.id.textInputEditTextEmail;
    public static final int textInputEditTextPassword = R.id.textInputEditTextPassword;
    public static final int textInputLayoutEmail = R.id.textInputLayoutEmail;
    public static final int textInputLayoutPassword = R.id.textInputLayoutPassword;
    public static final int toolbar_data_container = R.id.toolbar_data_container;
    public static final int tv_terms = R.id.tv_terms;

    private ResourceIds() {
    }
}
