/*
 * Reads and writes string and boolean settings in one private preferences file, opened by name on
 * each call, so any Context of the app reaches the same values. Writes use apply, which returns
 * before the value reaches disk.
 */
package com.fenlemex.funmoney.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, in one shared file.
 */
public class SharedPrefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("funmoney", Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // A missing key reads as the empty string, so callers cannot tell it apart from a stored
        // empty value.
        return prefs(context).getString(key, "");
    }

    public static String getStringOrDefault(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanOrDefault(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }
}
