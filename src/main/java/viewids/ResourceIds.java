package viewids;

import com.alravio.withu.R;

/**
 * Stands in for the generated resource class R.id under this name: each field is the
 * resource of the same name.
 */
public final class ResourceIds {
    public static final int textInputLayoutEmail = R.id.textInputLayoutEmail;
    public static final int textInputLayoutPassword = R.id.textInputLayoutPassword;

    private ResourceIds() {
    }
}
