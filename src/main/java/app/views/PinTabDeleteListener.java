/*
 * Click listener whose index picks the action for a PIN tab key: delete at index 0, or an odd
 * digit from 1 to 9.
 */
package app.views;

import android.view.View;

import com.alravio.withu.modules.commons.views.PinTab;

import ui.AppUtils;

public final class PinTabDeleteListener implements View.OnClickListener {
    public final int index;
    public final PinTab tab;

    public PinTabDeleteListener(PinTab pinTab, int index) {
        this.index = index;
        this.tab = pinTab;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                // remove the last entered digit
                if (this.tab.pin.length() > 0) {
                    String pin = this.tab.pin;
                    this.tab.pin = pin.substring(0, pin.length() - 1);
                    this.tab.onPinChanged();
                }
                AppUtils.performFeedback(this.tab);
                break;
            case 1:
                this.tab.appendDigit("1");
                break;
            case 2:
                this.tab.appendDigit("3");
                break;
            case 3:
                this.tab.appendDigit("5");
                break;
            case 4:
                this.tab.appendDigit("7");
                break;
            default:
                // Any index above 4, or below 0, lands here and enters 9.
                this.tab.appendDigit("9");
        }
    }
}
