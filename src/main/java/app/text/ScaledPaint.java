/*
 * Paint that multiplies every requested text size by the app's text scale preference.
 */
package app.text;

import android.graphics.Paint;

import app.ui.AppPrefs;

public class ScaledPaint extends Paint {


    @Override
    public void setTextSize(float textSize) {
        super.setTextSize(textSize*AppPrefs.getTextScale());
    }

}
