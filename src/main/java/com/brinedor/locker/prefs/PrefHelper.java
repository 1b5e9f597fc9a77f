/*
 * Wraps the default SharedPreferences in static getters and a long setter. All of them use one
 * field that init sets.
 */
package com.brinedor.locker.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default SharedPreferences, opened once by LockerApplication.
 */
public class PrefHelper {
    /**
     * Null until init runs, so any getter or putLong called before then throws
     * NullPointerException.
     */
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static void putLong(String key, long value) {
        // apply updates the in-memory values at once and writes to disk in the background, so an
        // immediate get sees the new value.
        prefs.edit().putLong(key, value).apply();
    }
}
