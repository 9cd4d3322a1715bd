/*
 * Static helpers that each store one int or boolean under a key through a fresh editor, using
 * apply, which saves asynchronously.
 */
package editors;

import android.content.SharedPreferences;

/** Writes one setting into a preferences file. */
public final class PrefWriter {
    private PrefWriter() {
    }

    public static void putInt(SharedPreferences prefs, String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
