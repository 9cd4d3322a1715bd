/*
 * Clears the owning EditEventActivity's form through its static helper, then triggers that
 * activity's back navigation, in that order.
 */
package com.alravio.withu.ui.activities;

public class BackNavigationRunnable implements Runnable {
    public final EditEventActivity owner;

    public BackNavigationRunnable(EditEventActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        EditEventActivity.clearForm(owner);
        owner.onBackPressed();
    }
}
