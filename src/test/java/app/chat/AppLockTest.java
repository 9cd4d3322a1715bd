/*
 * Drives the app lock end to end: a PIN is set from the settings screen, the main screen asks for
 * it after the user has been away, a wrong entry is refused with a toast, and the lock is later
 * switched to a pattern. The helpers share the main looper and the newest dialog: lock() advances
 * the looper so a delayed dialog is showing, then pin and draw act on that dialog's tabs. Time
 * away is simulated by moving WITHU.startTime back between a pause and a resume, so the test never
 * waits.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alravio.withu.R;
import com.alravio.withu.application.WITHU;
import com.alravio.withu.modules.commons.views.PatternTab;
import com.alravio.withu.modules.commons.views.PinTab;
import com.alravio.withu.ui.activities.MainActivity;
import com.alravio.withu.ui.activities.SettingsActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.extensions.BaseConfig;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    private static Dialog lock() {
        // Running two seconds of queued and delayed main-thread work lets a posted dialog appear
        // before getLatestDialog reads it; when nothing new opened, the previous dialog comes
        // back, which the test uses to show that no prompt appeared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return ShadowDialog.getLatestDialog();
    }

    private static void pin(Dialog dialog, String keys) {
        PinTab tab = dialog.findViewById(R.id.dialog_pin_tab);
        // Keys are found by view tag, so "1 2 3 4 OK" becomes five taps: four digits and the OK
        // key.
        for (String key : keys.split(" ")) tab.findViewWithTag(key).performClick();
    }

    /** Draws through the dots (0-8, row by row) with one finger. */
    private static void draw(Dialog dialog, int... dots) {
        View view = ((PatternTab) dialog.findViewById(R.id.dialog_pattern_tab)).getLockView();
        // The lock view is split into a 3 by 3 grid and each dot is hit at its cell centre.
        // Example: dot 5 is column 5 % 3 = 2 and row 5 / 3 = 1, so x = 2.5 cells and y = 1.5
        // cells.
        float cell = view.getWidth() / 3f;
        for (int i = 0; i < dots.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            float x = cell * (dots[i] % 3) + cell / 2, y = cell * (dots[i] / 3) + cell / 2;
            view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
            // Only the last dot also gets ACTION_UP, so all the dots form one stroke.
            if (i == dots.length - 1) view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        }
        // Lets the pattern tab's posted handling run before the caller checks the result.
        lock();
    }

    /** Leaves the screen for 20 s and comes back to it. */
    private static void leaveAndReturn(ActivityController<?> screen) {
        screen.pause();
        // Shifting the start time back 20 000 ms makes 20 seconds seem to have passed; the shift
        // sits between pause and resume, as a real absence would.
        WITHU.startTime -= 20_000;
        screen.resume();
    }

    @Test
    public void aPinOrPatternSetInSettingsIsAskedOnEachReturnAndAWrongOneRefused() {
        SignedInCouple.start();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings.get().findViewById(R.id.settings_app_password_protection_holder).performClick();
        Dialog setUp = lock();
        ((TabLayout) setUp.findViewById(R.id.dialog_tab_layout)).getTabAt(1).select();
        // The PIN is typed twice, each time with OK, as entry and confirmation.
        pin(setUp, "1 2 3 4 OK 1 2 3 4 OK");
        SharedPreferences prefs = BaseConfig.getPrefs(settings.get()).prefs;
        assertTrue(prefs.getBoolean("app_password_protection", false));
        // The default of -1 makes a missing key fail instead of passing as 0.
        assertEquals(1, prefs.getInt("app_protection_type", -1));

        settings.pause();
        // Settings is paused and the clock shifted before main is built, so main's first resume
        // already counts as a return after 20 seconds.
        WITHU.startTime -= 20_000;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog asked = lock();
        // When asking to unlock, the tab layout is hidden so only the method that was set is
        // offered.
        assertEquals(View.GONE, asked.findViewById(R.id.dialog_tab_layout).getVisibility());
        pin(asked, "9 9 9 9 OK");
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertTrue(asked.isShowing());
        // No OK key here: four right digits close the dialog.
        pin(asked, "1 2 3 4");
        assertFalse(asked.isShowing());
        assertFalse(main.get().isFinishing());

        // Back within 15 s: no prompt; after 20 s away: asked again. The PIN lock is turned off
        // with the PIN and a pattern set instead.
        main.pause().resume();
        // A quick pause and resume opens no new dialog, so the latest dialog is still the one
        // already answered.
        assertEquals(asked, lock());
        leaveAndReturn(main);
        Dialog again = lock();
        assertTrue(again.isShowing());
        pin(again, "1 2 3 4");
        settings.resume();
        settings.get().findViewById(R.id.settings_app_password_protection_holder).performClick();
        // With protection on, clicking the holder asks for the PIN before turning it off.
        pin(lock(), "1 2 3 4");
        // The default of true means the check passes only when the key is stored as false.
        assertFalse(prefs.getBoolean("app_password_protection", true));
        settings.get().findViewById(R.id.settings_app_password_protection_holder).performClick();
        Dialog pattern = lock();
        // Drawn twice as entry and confirmation; the two strokes must match.
        draw(pattern, 0, 1, 2, 5);
        draw(pattern, 0, 1, 2, 5);
        assertEquals(0, prefs.getInt("app_protection_type", -1));

        leaveAndReturn(main);
        Dialog drawn = lock();
        // A different three-dot stroke is refused with a toast and the dialog stays open.
        draw(drawn, 0, 3, 6);
        assertEquals("Wrong pattern", ShadowToast.getTextOfLatestToast());
        assertTrue(drawn.isShowing());
        draw(drawn, 0, 1, 2, 5);
        assertFalse(drawn.isShowing());
        assertFalse(main.get().isFinishing());
    }
}
