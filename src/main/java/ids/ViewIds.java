/*
 * Gives view ids to code that reads them through this class. It has only static fields and a
 * private constructor, so it carries no state and is never instantiated.
 */
package ids;

import com.alravio.withu.R;

/**
 * Stands in for the generated resource class R.id under this name: each field is the
 * resource of the same name.
 */
public final class ViewIds {
    /**
     * Each value equals its R.id counterpart, so findViewById with either form returns the same
     * view.
     */
    public static final int access_button = R.id.access_button;
    public static final int access_text = R.id.access_text;
    public static final int back_button = R.id.back_button;
    public static final int btn_login = R.id.btn_login;
    public static final int confirm_pass_layout = R.id.confirm_pass_layout;
    public static final int et_confirm_pass = R.id.et_confirm_pass;
    public static final int et_new_pass = R.id.et_new_pass;
    public static final int et_old_password = R.id.et_old_password;
    public static final int header_title = R.id.header_title;
    public static final int new_pass_layout = R.id.new_pass_layout;
    public static final int old_password_layout = R.id.old_password_layout;
    public static final int progress_bar = R.id.progress_bar;
    /**
     * Holds the same id as ResourceIds.tv_anni_date_input, since both copy
     * R.id.tv_anni_date_input, so either name finds the same view.
     */
    public static final int tv_anni_date_input = R.id.tv_anni_date_input;
    public static final int tv_count_days = R.id.tv_count_days;
    public static final int tv_count_months = R.id.tv_count_months;
    public static final int tv_count_years = R.id.tv_count_years;
    public static final int tv_days_title = R.id.tv_days_title;
    public static final int tv_months_title = R.id.tv_months_title;
    public static final int tv_years_title = R.id.tv_years_title;

    private ViewIds() {
    }
}
