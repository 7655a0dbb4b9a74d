/*
 * Static helpers that read or write a single boolean or string in the default shared preferences
 * of the given context. When the key is absent, the caller's default is returned. Writes go
 * through apply, so they are queued asynchronously rather than committed before the call returns.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/** Reads and writes one value of the app's default preferences file; mode 0 is the only one used. */
public final class NullCheck {

    /**
     * The mode argument does not select the file; every value leads to the same default
     * preferences.
     */
    private static SharedPreferences prefs(Context context, int mode) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, int mode, String key, boolean def) {
        return prefs(context, mode).getBoolean(key, def);
    }

    public static void setBoolean(Context context, int mode, String key, boolean value) {
        prefs(context, mode).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, int mode, String key, String def) {
        return prefs(context, mode).getString(key, def);
    }

    public static void setString(Context context, int mode, String key, String value) {
        prefs(context, mode).edit().putString(key, value).apply();
    }
}
