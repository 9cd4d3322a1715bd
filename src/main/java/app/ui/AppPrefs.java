/*
 * Wraps one private SharedPreferences file, named "WithU_SharedPrefs" and fetched from the WITHU
 * application instance on every call, in static typed getters and setters. The getters differ
 * mainly in the default they return for an absent key, so the variant a caller picks decides what
 * it sees on first run. Setters write through an editor with apply(), which updates the in-memory
 * values at once and saves to disk in the background. The class also holds arrays of colour and
 * style resource ids for the app's themes.
 */
package app.ui;

import android.content.SharedPreferences;
import android.media.RingtoneManager;

import com.alravio.withu.R;
import com.alravio.withu.application.WITHU;

public class AppPrefs {
    /**
     * Returns false for an absent key; like every typed getter here, it throws ClassCastException
     * if the key holds a value of another type.
     */
    public static boolean getBooleanPref(String key) {
        return WITHU.getInstance().getSharedPreferences("WithU_SharedPrefs", 0).getBoolean(key, false);
    }

    /**
     * An absent key yields the string "#ffffff", not null; use getStringPrefOrNull when absence
     * must be detectable.
     */
    public static String getStringPref(String key) {
        return WITHU.getInstance().getSharedPreferences("WithU_SharedPrefs", 0).getString(key, "#ffffff");
    }

    public static String getBubbleTextColour() {
        return WITHU.getInstance().getSharedPreferences("WithU_SharedPrefs", 0).getString("_BUBBLE_TEXT_COLOUR", "#000000");
    }

    /**
     * Defaults to 1 when nothing has been stored.
     */
    public static int getCameraFacing() {
        return WITHU.getInstance().getSharedPreferences("WithU_SharedPrefs", 0).getInt("camera_facing", 1);
    }

    public static int getDestructOffset() {
        return WITHU.getInstance().getSharedPreferences("WithU_SharedPrefs", 0).getInt("destruct_offset", 0);
    }

    /**
     * The -1 default lets callers tell an absent key from a stored 0, though a stored -1 looks the
     * same as absence.
     */
    public static int getIntPref(String key) {
        return WITHU.getInstance().getSharedPreferences("WithU_SharedPrefs", 0).getInt(key, -1);
    }

    public static long getLongPref(String key) {
        return WITHU.getInstance().getSharedPreferences("WithU_SharedPrefs", 0).getLong(key, -1);
    }

    public static boolean getBooleanPrefOrTrue(String key) {
        return WITHU.getInstance().getSharedPreferences("WithU_SharedPrefs", 0).getBoolean(key, true);
    }

    /**
     * Reduces the stored value to three outcomes: -1 stays -1, 0 stays 0, and any other number
     * becomes 1, as does an absent key through its default of 1; for example a stored 5 returns 1.
     */
    public static int getNotificationVisibility() {
        int visibility = WITHU.getInstance().getSharedPreferences("WithU_SharedPrefs", 0).getInt("notification_visibility", 1);
        if (visibility == -1) {
            return -1;
        }
        return visibility == 0 ? 0 : 1;
    }

    public static String getNotificationRingtone() {
        // With no ringtone stored, the default is the system's default notification sound URI, as
        // a string.
        return WITHU.getInstance().getSharedPreferences("WithU_SharedPrefs", 0).getString("notification_ringtone", RingtoneManager.getDefaultUri(2).toString());
    }

    public static String getSelectedPhotoQuality() {
        return WITHU.getInstance().getSharedPreferences("WithU_SharedPrefs", 0).getString("selected_photo_quality", "high");
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getStringPrefOrNull(String key) {
        return WITHU.getInstance().getSharedPreferences("WithU_SharedPrefs", 0).getString(key, null);
    }

    public static float getTextScale() {
        return WITHU.getInstance().getSharedPreferences("WithU_SharedPrefs", 0).getFloat("_text_scale", 1.0f);
    }

    public static long getLastTypingInitiatedTime() {
        return WITHU.getInstance().getSharedPreferences("WithU_SharedPrefs", 0).getLong("last_typing_initiated_time", 0);
    }

    public static boolean hasPref(String key) {
        return WITHU.getInstance().getSharedPreferences("WithU_SharedPrefs", 0).contains(key);
    }

    /**
     * Checks contains() first, so no editor is opened and no write is queued when the key is
     * already absent.
     */
    public static void removePref(String key) {
        if (hasPref(key)) {
            WITHU.getInstance().getSharedPreferences("WithU_SharedPrefs", 0).edit().remove(key).apply();
        }
    }

    public static void putBooleanPref(String key, boolean value) {
        SharedPreferences.Editor edit = WITHU.getInstance().getSharedPreferences("WithU_SharedPrefs", 0).edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static void putIntPref(String key, int value) {
        SharedPreferences.Editor edit = WITHU.getInstance().getSharedPreferences("WithU_SharedPrefs", 0).edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public static void putLongPref(String key, long value) {
        SharedPreferences.Editor edit = WITHU.getInstance().getSharedPreferences("WithU_SharedPrefs", 0).edit();
        edit.putLong(key, value);
        edit.apply();
    }

    /**
     * Passing null as the value removes the key, per the SharedPreferences editor contract.
     */
    public static void putStringPref(String key, String value) {
        SharedPreferences.Editor edit = WITHU.getInstance().getSharedPreferences("WithU_SharedPrefs", 0).edit();
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * Colour resource ids: the base colorPrimary, then theme00 through theme24, for 16 entries in
     * all.
     */
    public static Integer[] primaryColors = {
        Integer.valueOf(R.color.colorPrimary),
        Integer.valueOf(R.color.theme00Primary),
        Integer.valueOf(R.color.theme01Primary),
        Integer.valueOf(R.color.theme02Primary),
        Integer.valueOf(R.color.theme03Primary),
        Integer.valueOf(R.color.theme04Primary),
        Integer.valueOf(R.color.theme10Primary),
        Integer.valueOf(R.color.theme11Primary),
        Integer.valueOf(R.color.theme12Primary),
        Integer.valueOf(R.color.theme13Primary),
        Integer.valueOf(R.color.theme14Primary),
        Integer.valueOf(R.color.theme20Primary),
        Integer.valueOf(R.color.theme21Primary),
        Integer.valueOf(R.color.theme22Primary),
        Integer.valueOf(R.color.theme23Primary),
        Integer.valueOf(R.color.theme24Primary)
    };

    /**
     * Style resource ids, 17 entries: the base AppTheme, then theme00 through theme25, in the same
     * order as galleryThemeStyles, so one index selects matching normal and gallery styles.
     */
    public static Integer[] themeStyles = {
        Integer.valueOf(R.style.AppTheme),
        Integer.valueOf(R.style.AppTheme_theme00),
        Integer.valueOf(R.style.AppTheme_theme01),
        Integer.valueOf(R.style.AppTheme_theme02),
        Integer.valueOf(R.style.AppTheme_theme03),
        Integer.valueOf(R.style.AppTheme_theme04),
        Integer.valueOf(R.style.AppTheme_theme10),
        Integer.valueOf(R.style.AppTheme_theme11),
        Integer.valueOf(R.style.AppTheme_theme12),
        Integer.valueOf(R.style.AppTheme_theme13),
        Integer.valueOf(R.style.AppTheme_theme14),
        Integer.valueOf(R.style.AppTheme_theme20),
        Integer.valueOf(R.style.AppTheme_theme21),
        Integer.valueOf(R.style.AppTheme_theme22),
        Integer.valueOf(R.style.AppTheme_theme23),
        Integer.valueOf(R.style.AppTheme_theme24),
        Integer.valueOf(R.style.AppTheme_theme25)
    };

    public static Integer[] galleryThemeStyles = {
        Integer.valueOf(R.style.AppThemeGallery),
        Integer.valueOf(R.style.AppTheme_theme00_gallery),
        Integer.valueOf(R.style.AppTheme_theme01_gallery),
        Integer.valueOf(R.style.AppTheme_theme02_gallery),
        Integer.valueOf(R.style.AppTheme_theme03_gallery),
        Integer.valueOf(R.style.AppTheme_theme04_gallery),
        Integer.valueOf(R.style.AppTheme_theme10_gallery),
        Integer.valueOf(R.style.AppTheme_theme11_gallery),
        Integer.valueOf(R.style.AppTheme_theme12_gallery),
        Integer.valueOf(R.style.AppTheme_theme13_gallery),
        Integer.valueOf(R.style.AppTheme_theme14_gallery),
        Integer.valueOf(R.style.AppTheme_theme20_gallery),
        Integer.valueOf(R.style.AppTheme_theme21_gallery),
        Integer.valueOf(R.style.AppTheme_theme22_gallery),
        Integer.valueOf(R.style.AppTheme_theme23_gallery),
        Integer.valueOf(R.style.AppTheme_theme24_gallery),
        Integer.valueOf(R.style.AppTheme_theme25_gallery)
    };

    /** The same arrays under the names the settings screens use. */
    public static Integer[] mThemeIds = themeStyles;
    /**
     * These are references, not copies: writing an element through mThemeIds or mGalleryThemeIds
     * also changes themeStyles or galleryThemeStyles.
     */
    public static Integer[] mGalleryThemeIds = galleryThemeStyles;

    /**
     * Unlike getStringPref, this alias returns null rather than "#ffffff" for an absent key.
     */
    public static String getString(String key) {
        return getStringPrefOrNull(key);
    }

    /**
     * Same as getBooleanPref: false when the key is absent.
     */
    public static boolean getBoolean(String key) {
        return getBooleanPref(key);
    }

    public static void putBoolean(String key, boolean value) {
        putBooleanPref(key, value);
    }
}
