/*
 * Typed wrappers around shared preferences, each looked up by file name on every call through
 * getPrefs. When no context is available, every getter returns its default and every setter does
 * nothing. Setters open an editor, change one key and call apply.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.util.Set;

public class PrefUtils {

    /**
     * get boolean from sp.
     * @param sp sp nams
     * @param key key
     * @param defaultV default value
     * @return boolean value
     */
    public static boolean getBoolean(String sp, String key, boolean defaultV) {
        // The null check covers the case where SnBaseLib has no context yet.
        SharedPreferences prefs = getPrefs(sp);
        if (prefs == null) {
            return defaultV;
        }
        return prefs.getBoolean(key, defaultV);
    }

    /**
     * get float from sp.
     * @param sp sp nams
     * @param key key
     * @param defaultV default value
     * @return float value
     */
    public static float getFloat(String sp, String key, float defaultV) {
        SharedPreferences prefs = getPrefs(sp);
        if (prefs == null) {
            return defaultV;
        }
        return prefs.getFloat(key, defaultV);
    }

    public static int getInt(String sp, String key, int defaultV) {
        SharedPreferences prefs = getPrefs(sp);
        if (prefs == null) {
            return defaultV;
        }
        return prefs.getInt(key, defaultV);
    }

    public static long getLong(String sp, String key, long defaultV) {
        SharedPreferences prefs = getPrefs(sp);
        if (prefs == null) {
            return defaultV;
        }
        return prefs.getLong(key, defaultV);
    }

    @Nullable
    public static SharedPreferences getPrefs(String sp) {
        // The application context is used so the preferences are not tied to an activity's
        // lifetime.
        Context c = SnBaseLib.getInstance().getContext();
        if (c != null) {
            // Mode 0 is Context.MODE_PRIVATE, so the file is private to the app.
            SharedPreferences prefs = c.getApplicationContext().getSharedPreferences(sp, 0);
            // Each call registers the instance with the watchdog again, keyed by file name.
            com.sina.snbaselib.watchdog.SharedPreferencesWatchdog.getInstance().watch(sp, prefs);
            return prefs;
        }
        return null;
    }

    public static String getString(String sp, String key, String defaultV) {
        SharedPreferences prefs = getPrefs(sp);
        if (prefs == null) {
            return defaultV;
        }
        // A key stored as a different type makes the platform throw ClassCastException, which is
        // not caught here.
        return prefs.getString(key, defaultV);
    }

    public static Set<String> getStringSet(String sp, String key, Set<String> defaultV) {
        SharedPreferences prefs = getPrefs(sp);
        if (prefs == null) {
            return defaultV;
        }
        // The platform returns its own set instance, which callers must not modify.
        return prefs.getStringSet(key, defaultV);
    }

    public static void putBoolean(String sp, String key, boolean value) {
        SharedPreferences prefs = getPrefs(sp);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        editor.apply();
    }

    public static void putFloat(String sp, String key, float value) {
        SharedPreferences prefs = getPrefs(sp);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static void putInt(String sp, String key, int value) {
        SharedPreferences prefs = getPrefs(sp);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putLong(String sp, String key, long value) {
        SharedPreferences prefs = getPrefs(sp);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putString(String sp, String key, String value) {
        SharedPreferences prefs = getPrefs(sp);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putStringSet(String sp, String key, Set<String> value) {
        SharedPreferences prefs = getPrefs(sp);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, value);
        editor.apply();
    }

    public static void remove(String sp, String key) {
        SharedPreferences prefs = getPrefs(sp);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // Removing a missing key is allowed, and a missing file is created empty.
        editor.remove(key);
        editor.apply();
    }

}
