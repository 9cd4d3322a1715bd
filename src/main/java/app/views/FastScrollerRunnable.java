/*
 * Runs one of two fast scroller UI actions, chosen by the index fixed at construction.
 */
package app.views;

import android.view.View;
import android.widget.TextView;

import com.alravio.withu.modules.commons.views.FastScroller;

public final class FastScrollerRunnable implements Runnable {
    public final int index;
    public final FastScroller scroller;

    public FastScrollerRunnable(FastScroller fastScroller, int index) {
        this.index = index;
        this.scroller = fastScroller;
    }

    @Override
    public final void run() {
        switch (this.index) {
            // Index 0 starts a fade of the handle to alpha 0; any other index runs the bubble
            // branch.
            case 0:
                // fade the handle out
                View handle = this.scroller.handle;
                handle.animate().alpha(0.0F).start();
                break;
            default:
                // clear the bubble text once it is fully transparent
                TextView bubble = this.scroller.bubble;
                // Text is cleared only once the bubble is fully transparent, so a still visible
                // bubble keeps its label; a null bubble is skipped.
                if (bubble != null && bubble.getAlpha() == 0.0F) {
                    bubble.setText("");
                }
        }
    }
}
