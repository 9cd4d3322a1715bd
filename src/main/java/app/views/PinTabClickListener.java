/*
 * Click listener shared by PIN tab keys; the index picks the action: an even digit from 0 to 8, or
 * the key handler at index 1.
 */
package app.views;

import android.view.View;

import com.alravio.withu.modules.commons.views.PinTab;

public final class PinTabClickListener implements View.OnClickListener {
    public final int index;
    public final PinTab tab;

    public PinTabClickListener(PinTab pinTab, int index) {
        this.index = index;
        this.tab = pinTab;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                this.tab.appendDigit("0");
                break;
            case 1:
                // Index 1 enters no digit and hands the click to PinTab.onKeyClick with the
                // clicked view.
                PinTab.onKeyClick(this.tab, view);
                break;
            case 2:
                this.tab.appendDigit("2");
                break;
            case 3:
                this.tab.appendDigit("4");
                break;
            case 4:
                this.tab.appendDigit("6");
                break;
            default:
                // Any index of 5 or more, or below 0, lands here and enters 8.
                this.tab.appendDigit("8");
        }
    }
}
