package com.dorrerex.prayer.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrerex.prayer.PrayerApplication;

/**
 * Key/value settings kept in the app's shared preferences. AppState may hand over a null context
 * (AppState.getInstance(null)), so the application context stands in for it.
 */
public class SettingsHelper
{
    private static final String PREFERENCES_NAME = "prayer_settings";

    private static SharedPreferences getPreferences(Context context) {
        if (context == null) {
            context = PrayerApplication.getAppContext();
        }
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    /**
     * A null value removes the key, so a later read gives the default again.
     */
    public static void setString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Removes every stored setting, the cached login session included.
     */
    public static void clearAll(Context context) {
        getPreferences(context).edit().clear().commit();
    }
}
