package ids;

import com.alravio.withu.R;

/**
 * Stands in for the generated resource class R.id under this name: each field is the
 * resource of the same name.
 */
public final class ResourceIds {
    public static final int dialog_title_textview = R.id.dialog_title_textview;
    public static final int progress_download_me = R.id.progress_download_me;
    public static final int tv_anni_date = R.id.tv_anni_date;
    public static final int tv_anni_date_input = R.id.tv_anni_date_input;

    private ResourceIds() {
    }
}
