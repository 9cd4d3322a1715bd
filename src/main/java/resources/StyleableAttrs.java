package resources;

import com.alravio.withu.R;

/**
 * Stands in for the generated resource class R.styleable under this name: each field is the
 * resource of the same name.
 */
public final class StyleableAttrs {
    public static final int[] Emoticon = R.styleable.Emoticon;

    private StyleableAttrs() {
    }
}
