package app.res;

import com.alravio.withu.R;

/**
 * Stands in for the generated resource class R.id under this name: each field is the
 * resource of the same name.
 */
public final class ResourceIds {
    public static final int bottomSheet = R.id.bottomSheet;
    public static final int ll_gender = R.id.ll_gender;
    public static final int progress_download_me = R.id.progress_download_me;
    public static final int rootLayout = R.id.rootLayout;
    public static final int switch_location = R.id.switch_location;
    public static final int tv_gender = R.id.tv_gender;

    private ResourceIds() {
    }
}
