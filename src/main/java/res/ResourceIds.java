package res;

import com.alravio.withu.R;

/**
 * Stands in for the generated resource class R.id under this name: each field is the
 * resource of the same name.
 */
public final class ResourceIds {
    public static final int fl_container = R.id.fl_container;
    public static final int iv_action_back_color = R.id.iv_action_back_color;
    public static final int iv_action_fore_color = R.id.iv_action_fore_color;
    public static final int tv_font_size = R.id.tv_font_size;
    public static final int tv_font_spacing = R.id.tv_font_spacing;

    private ResourceIds() {
    }
}
