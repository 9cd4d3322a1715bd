package touch;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

import com.alravio.withu.modules.emoticongifkeyboard.internal.EmoticonGifImageView;

/**
 * Tints an EmoticonGifImageView in its pressed colour while a finger is down on it, and back in
 * the colour of its selection state after. The touch is not consumed, so clicks still arrive.
 */
public class GifTouchListener implements View.OnTouchListener {

    public final EmoticonGifImageView view;

    public GifTouchListener(EmoticonGifImageView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.setColorFilter(view.pressedColor, PorterDuff.Mode.SRC_ATOP);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.setColorFilter(view.isSelected() ? view.pressedColor : view.accentColor, PorterDuff.Mode.SRC_ATOP);
                break;
        }
        return false;
    }
}
