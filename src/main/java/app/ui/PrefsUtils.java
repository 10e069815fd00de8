package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Wrappers over the context's default SharedPreferences.
 */
public class PrefsUtils {

    /**
     * Reading a key stored with another type throws ClassCastException instead of returning the
     * default.
     */
    public static boolean getBoolean2(String key, boolean defValue, Context context) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    /**
     * Each call makes a new Editor; its changes are lost unless apply or commit follows.
     */
    public static SharedPreferences.Editor edit2(Context context) {
        return getPrefs(context).edit();
    }

    public static int getInt2(String key, int defValue, Context context) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString2(String key, String defValue, Context context) {
        return getPrefs(context).getString(key, defValue);
    }

    /**
     * apply() writes to disk in the background and reports no failure; reads in this process see
     * the value at once.
     */
    public static void putBoolean2(String key, boolean value, Context context) {
        edit2(context).putBoolean(key, value).apply();
    }

    public static void putInt2(String key, int value, Context context) {
        edit2(context).putInt(key, value).apply();
    }

    public static void putString2(String key, String value, Context context) {
        edit2(context).putString(key, value).apply();
    }
}
