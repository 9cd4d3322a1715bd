/*
 * Measures the soft keyboard with an invisible popup window. The constructor inflates a
 * zero-width, full-height popup and asks for the input method and resize behavior. It records the
 * activity's content view as the anchor. On every global layout, the keyboard height is the
 * display height minus the bottom of the visible frame. That height and the current orientation go
 * to the listener in the public listener field. Without a listener, the events are dropped.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.alravio.withu.R;

public class KeyboardPopup extends PopupWindow {

    public Activity activity;
    public PopupListener listener;
    public View popupView,anchorView;

    public KeyboardPopup(Activity activity) {
        super(activity);

        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is returned, the popup gets no content view and never reports layout
        // changes.
        if (inflater != null) {

            popupView = inflater.inflate(R.layout.popupwindow,null,false);
            setContentView(popupView);
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            anchorView = activity.findViewById(android.R.id.content);
            // Zero width keeps the popup out of sight. Full height with the resize mode lets its
            // visible frame shrink when the keyboard opens.
            setWidth(0);
            setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            popupView.getViewTreeObserver().addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if(popupView!=null) {

                        final Point size_x_y = new Point();
                        KeyboardPopup.this.activity.getWindowManager().getDefaultDisplay().getSize(size_x_y);
                        final Rect rect = new Rect();
                        popupView.getWindowVisibleDisplayFrame(rect);
                        final int orientation = KeyboardPopup.this.activity.getResources().getConfiguration().orientation;

                        // The part of the screen below the visible frame is covered by the soft keyboard
                        int keyboardHeight = size_x_y.y - rect.bottom;
                        // A height of 0 means the keyboard is hidden, and this is reported with
                        // the current orientation.
                        if (keyboardHeight == 0) {
                            notifyLayoutChanged(0,orientation);
                        } else {
                            // Both orientations report the same way. Only the orientation value
                            // passed along differs.
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                                notifyLayoutChanged(keyboardHeight,orientation);
                            }else
                            {
                                notifyLayoutChanged(keyboardHeight,orientation);
                            }
                        }
                    }
                }
            });

        }
    }

    public final void notifyLayoutChanged(int keyboardHeight,int orientation) {
        if(listener!=null) {
            listener.onKeyboardChanged(keyboardHeight, orientation);
        }
    }

}
