/*
 * Applies the result of the add-text dialog to a text view already placed on the PhotoEditor,
 * namely the view given at construction. It sets the new text, the color and an optional font. It
 * then asks the editor's window manager to lay the view out again.
 */
package app.ui.listeners;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alravio.withu.R;
import com.alravio.withu.modules.drawing.PhotoEditor;
import com.alravio.withu.modules.drawing.ViewProperties;
import com.alravio.withu.ui.activities.DrawingActivity;

import app.addtext.AddTextDialog;

import java.util.Objects;

public class DrawingTextEditListener implements AddTextDialog.OnTextDoneListener {

    public final DrawingActivity activity;
    public final View textView;

    public DrawingTextEditListener(DrawingActivity activity, View textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public void onTextDone(Typeface font, String text, int color) {
        PhotoEditor photoEditor = activity.photoEditor;
        // With no editor on the activity, nothing changes.
        if (photoEditor != null) {
            View rootView = textView;
            Objects.requireNonNull(photoEditor);
            Typeface fontObj = font;
            ViewProperties viewState = new ViewProperties();
            viewState.values.put(ViewProperties.Property.COLOR, color);
            // A null font adds no FONT_FAMILY entry, so the view keeps its current font, while the
            // color is applied every time.
            if (fontObj != null)
                viewState.values.put(ViewProperties.Property.FONT_FAMILY, fontObj);
            TextView textView = rootView.findViewById(R.id.tvPhotoEditorText);

            // Changes are made only when the view still has its text child, is still tracked in
            // addedViews, and the new text is non-empty. Empty text leaves the old text in place.
            if (textView != null && photoEditor.addedViews.contains(rootView)
                    && !TextUtils.isEmpty(text)) {
                textView.setText(text);
                viewState.apply(textView);
                photoEditor.windowManager.updateViewLayout(rootView, rootView.getLayoutParams());

                // The view is written back at its own index, so addedViews keeps the same order
                // and size.
                int i = photoEditor.addedViews.indexOf(rootView);
                if (i > -1) photoEditor.addedViews.set(i, rootView);
            }
        }
    }
}
