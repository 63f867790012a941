/*
 * Wraps SharedPreferences with one write overload per value type and one typed reader per type.
 * Every call opens the preferences file it names in private mode. Writes go through apply, and
 * each reader returns the caller's default when the key is missing.
 */
package com.js.schoolapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences access: fileName names the preferences file, key the value in it.
 */
public class PreferenceUtils {

    /**
     * Fetched afresh on every call. The same fileName always reaches the same preferences.
     */
    private static SharedPreferences get(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * apply updates the in-memory values at once and saves to disk in the background, so a read
     * right afterwards already sees the new value.
     */
    public static void write(Context context, String fileName, String key, String value) {
        get(context, fileName).edit().putString(key, value).apply();
    }

    public static void write(Context context, String fileName, String key, int value) {
        get(context, fileName).edit().putInt(key, value).apply();
    }

    public static void write(Context context, String fileName, String key, boolean value) {
        get(context, fileName).edit().putBoolean(key, value).apply();
    }

    public static void write(Context context, String fileName, String key, float value) {
        get(context, fileName).edit().putFloat(key, value).apply();
    }

    public static void write(Context context, String fileName, String key, long value) {
        get(context, fileName).edit().putLong(key, value).apply();
    }

    /**
     * A key must be read with the reader matching the type it was written with. A mismatch makes
     * SharedPreferences throw ClassCastException instead of returning def.
     */
    public static String readString(Context context, String fileName, String key, String def) {
        return get(context, fileName).getString(key, def);
    }

    public static int readInt(Context context, String fileName, String key, int def) {
        return get(context, fileName).getInt(key, def);
    }

    public static boolean readBoolean(Context context, String fileName, String key, boolean def) {
        return get(context, fileName).getBoolean(key, def);
    }

    public static long readLong(Context context, String fileName, String key, long def) {
        return get(context, fileName).getLong(key, def);
    }

    public static float readFloat(Context context, String fileName, String key, float def) {
        return get(context, fileName).getFloat(key, def);
    }

    /**
     * Removes every value of the file.
     */
    public static void clean(Context context, String fileName) {
        get(context, fileName).edit().clear().apply();
    }
}
