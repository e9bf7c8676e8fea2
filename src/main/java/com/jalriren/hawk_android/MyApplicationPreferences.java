package com.jalriren.hawk_android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plain (unencrypted) application settings, such as the app id and the route options.
 */
public class MyApplicationPreferences {
    public static final String PREFERENCES_NAME = "MyApplicationPreferences";

    private SharedPreferences sharedPreferences;

    public MyApplicationPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean hasPreference(String key) {
        return sharedPreferences.contains(key);
    }

    public String getStringPreference(String key) {
        return sharedPreferences.getString(key, null);
    }

    public void saveStringPreference(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public boolean getBooleanPreference(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public void saveBooleanPreference(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }
}
