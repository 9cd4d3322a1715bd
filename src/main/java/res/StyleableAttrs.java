package res;

import com.alravio.withu.R;

/**
 * Stands in for the generated resource class R.styleable under this name: each field is the
 * resource of the same name.
 */
public final class StyleableAttrs {
    public static final int[] DownloadingProgressView = R.styleable.DownloadingProgressView;
    public static final int[] FlexboxLayout = R.styleable.FlexboxLayout;
    public static final int[] SquareFrameLayout = R.styleable.SquareFrameLayout;

    private StyleableAttrs() {
    }
}
