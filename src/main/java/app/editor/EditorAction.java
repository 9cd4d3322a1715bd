package app.editor;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A view that stands for one editor action: the style it applies (action) and the editor it runs
 * in (editor). ClickListener's editor-action case reads both when the view is tapped.
 */
public class EditorAction extends AppCompatImageView {

    public StyleType action = StyleType.NONE;
    public WebViewController editor;

    public EditorAction(Context context) {
        super(context);
    }

    public void setActionType(StyleType action) {
        this.action = action;
    }

    public void setRichEditorAction(WebViewController editor) {
        this.editor = editor;
    }
}
