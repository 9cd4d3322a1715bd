/*
 * Page transformer that applies no effect: the constructor ignores the fragment, and transformPage
 * leaves every page unchanged.
 */
package sticker.picker;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class StickerPagerListener implements ViewPager.PageTransformer {
    public StickerPagerListener(StickerFragment fragment) {
    }

    @Override
    public void transformPage(@NonNull View view, float v) {

    }
}
