/*
 * Opens the settings screen under Robolectric and checks that its switches store their state in
 * AppPrefs and that a second instance of the screen reads that state back. One test turns
 * enter-to-send on. The other shows that once notifications are off, toggling vibrate leaves its
 * stored value reading true.
 */
package com.alravio.withu.ui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.SwitchCompat;

import com.alravio.withu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * A click flips the switch and fires its listener, as a tap would. The switch is returned for
     * further checks.
     */
    private static SwitchCompat toggle(SettingsActivity settings, int id) {
        SwitchCompat sw = settings.findViewById(id);
        sw.performClick();
        return sw;
    }

    @Test
    public void enterSendsIsTurnedOnAndStaysOnWhenSettingsOpenAgain() {
        SettingsActivity settings = open();
        assertFalse(((SwitchCompat) settings.findViewById(R.id.switch_enter_send)).isChecked());
        toggle(settings, R.id.switch_enter_send);
        assertTrue(AppPrefs.getBooleanPref("is_Enter_Send"));

        // A freshly built activity must show the saved state.
        assertTrue(((SwitchCompat) open().findViewById(R.id.switch_enter_send)).isChecked());
    }

    @Test
    public void withNotificationsOffTheVibrateSwitchSavesNothing() {
        SettingsActivity settings = open();
        toggle(settings, R.id.switch_notification);
        assertFalse(AppPrefs.getBooleanPrefOrTrue("notification_state"));

        toggle(settings, R.id.switch_vibrate);
        assertTrue(AppPrefs.getBooleanPrefOrTrue("notification_vibrate"));
        assertFalse(((SwitchCompat) open().findViewById(R.id.switch_notification)).isChecked());
    }
}
