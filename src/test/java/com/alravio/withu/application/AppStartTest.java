/*
 * Follows the app from its launcher entry to the first screen a user stays on. MainActivity is the
 * manifest's launcher; it finishes at once and hands on to another activity. launchAndFollow
 * returns that activity's intent, so each test can check where a given stored state leads. A fresh
 * install leads to the anniversary screen, and a stored anniversary with nobody signed in leads to
 * login.
 */
package com.alravio.withu.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alravio.withu.ui.activities.AnniversaryDateActivity;
import com.alravio.withu.ui.activities.ConfirmEmailActivity;
import com.alravio.withu.ui.activities.LoginActivity;
import com.alravio.withu.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Fails if the launcher is no longer MainActivity or if MainActivity stays open; otherwise
     * returns the next intent it started, or null if it started none.
     */
    private Intent launchAndFollow() {
        WITHU app = (WITHU) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(main.isFinishing());
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void newUserGoesFromTheLauncherToTheAnniversaryScreen() {
        WITHU app = (WITHU) RuntimeEnvironment.getApplication();
        assertFalse(app.store.isClosed());
        Intent next = launchAndFollow();
        assertEquals(AnniversaryDateActivity.class.getName(), next.getComponent().getClassName());
        // The anniversary screen must stay open, which makes it the screen a new user ends on.
        assertFalse(Robolectric.buildActivity(AnniversaryDateActivity.class, next).setup().get().isFinishing());
    }

    @Test
    public void storedAnniversarySendsTheSignedOutUserToLogin() {
        AppPrefs.putLongPref("anniversary_date", 1_600_000_000_000L);
        assertEquals(LoginActivity.class.getName(), launchAndFollow().getComponent().getClassName());
    }

    @Test
    public void emailCheckScreenReopenedWithNobodySignedInSendsToLogin() {
        ConfirmEmailActivity screen = Robolectric.buildActivity(ConfirmEmailActivity.class).setup().get();
        // The screen's check runs in posted work, so the main looper is idled before looking for
        // the started login screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
