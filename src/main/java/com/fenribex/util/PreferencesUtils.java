/*
 * Each call fetches the default SharedPreferences for the given context. Every put goes through
 * apply(), which updates the in-memory values at once and writes to disk in the background, so a
 * following get already sees the new value. Reading a key that was stored under another type
 * throws ClassCastException.
 */
package com.fenribex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

/**
 * Reads and writes the app's default SharedPreferences, the same store the settings screen and
 * Logger use. A date is kept as its milliseconds since the epoch.
 */
public class PreferencesUtils {

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static Date getDate(Context context, String key, Date defValue) {
        SharedPreferences preferences = getPreferences(context);
        // contains() decides the result, so a missing key gives defValue while a stored 0 gives
        // the epoch date, new Date(0).
        return preferences.contains(key) ? new Date(preferences.getLong(key, 0L)) : defValue;
    }

    public static void putDate(Context context, String key, Date value) {
        // A null value throws NullPointerException at getTime(), and nothing is written.
        getPreferences(context).edit().putLong(key, value.getTime()).apply();
    }
}
