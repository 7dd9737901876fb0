/*
 * Wraps one private SharedPreferences file holding strings, longs and a login flag; each save
 * calls commit, which writes synchronously, so the value is on disk before the method returns.
 */
package com.pelvedor.swiftryde.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreference {

    /**
     * Every instance opens the same file, so values written through one are seen by all.
     */
    private static final String PREF_NAME = "SwiftRydePreferences";
    private static final String KEY_IS_LOGIN = "isLogin";

    private final SharedPreferences preferences;

    public MyPreference(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void saveIntegerLongPrefrence(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public long getLongPrefrence(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void setLogin(Context context, boolean isLogin) {
        preferences.edit().putBoolean(KEY_IS_LOGIN, isLogin).commit();
    }

    public boolean isLogin(Context context) {
        // Returns false until setLogin has stored a value.
        return preferences.getBoolean(KEY_IS_LOGIN, false);
    }
}
