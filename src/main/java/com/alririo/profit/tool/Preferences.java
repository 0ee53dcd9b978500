/*
 * Static helpers read and write single boolean, int and string values in a named SharedPreferences
 * file reached through the given Context. Each call looks the file up by name again with mode 0
 * (private), so nothing is held here between calls. Writes use apply(), which updates the
 * in-memory values at once and saves to disk asynchronously. A read straight after a put therefore
 * sees the new value, though the disk write may still be pending. The nested Infrastructure class
 * pairs a file name with a key for callers to pass as prefName and key.
 */
package com.alririo.profit.tool;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences
{
    public static final String PREF_PURCHASES = "purchases";

    public static boolean getBoolean(Context context, String prefName, String key, boolean defaultValue)
    {
        SharedPreferences pref = context.getSharedPreferences(prefName, 0);
        return pref.getBoolean(key, defaultValue);
    }
    public static int getInt(Context context, String prefName, String key, int defaultValue)
    {
        SharedPreferences pref = context.getSharedPreferences(prefName, 0);
        return pref.getInt(key, defaultValue);
    }
    public static String getString(Context context, String prefName, String key, String defaultValue)
    {
        SharedPreferences pref = context.getSharedPreferences(prefName, 0);
        // The default is returned only when the key is absent; a value stored under the key with
        // another type makes SharedPreferences throw ClassCastException.
        return pref.getString(key, defaultValue);
    }

    public static void putBoolean(Context context, String prefName, String key, boolean value)
    {
        SharedPreferences pref = context.getSharedPreferences(prefName, 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }
    public static void putInt(Context context, String prefName, String key, int value)
    {
        SharedPreferences pref = context.getSharedPreferences(prefName, 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(key, value);
        edit.apply();
    }
    public static void putString(Context context, String prefName, String key, String value)
    {
        SharedPreferences pref = context.getSharedPreferences(prefName, 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, value);
        edit.apply();
    }

    public class Infrastructure
    {
        public static final String NAME = "infrastructure";
        public static final String LAST_VERSION_IS_ACTION = "lastVersionIsAction";
    }
}
