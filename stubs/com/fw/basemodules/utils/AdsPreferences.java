// Replaces the maker's com.fw.basemodules.utils.AdsPreferences (also called PrefStore and PrefsHelper): the base modules' preference file.
package com.fw.basemodules.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class AdsPreferences {
    private static AdsPreferences instance;
    private final SharedPreferences prefs;

    private AdsPreferences(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("fw_base_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized AdsPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AdsPreferences(context);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
