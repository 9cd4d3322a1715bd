package app.resource;

import com.alravio.withu.R;

/**
 * Stands in for the generated resource class R.id under this name: each field is the
 * resource of the same name.
 */
public final class ResourceIds {
    public static final int color_panel_view = R.id.color_panel_view;
    public static final int fl_action = R.id.fl_action;
    public static final int iv_action_back_color = R.id.iv_action_back_color;
    public static final int iv_action_fore_color = R.id.iv_action_fore_color;
    public static final int iv_action_text_format = R.id.iv_action_text_format;
    public static final int ll_text_format_container = R.id.ll_text_format_container;
    public static final int ll_tools = R.id.ll_tools;
    public static final int rootLayout = R.id.rootLayout;
    public static final int tabs = R.id.tabs;

    private ResourceIds() {
    }
}
