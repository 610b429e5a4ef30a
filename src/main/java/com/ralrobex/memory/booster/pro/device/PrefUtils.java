package com.ralrobex.memory.booster.pro.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Thin wrappers over the default SharedPreferences file. Writes use apply, so they are
 * asynchronous.
 */
public final class PrefUtils {
    /**
     * 保存SharedPreferences的long类
     *
     * @param context ：当前上下文
     * @param key     ：关键字
     * @param value   ：保存的值
     */
    public static void saveLong(Context context, String key, long value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putLong(key, value).apply();
    }

    /**
     * 读取long类型的SharedPreference
     *
     * @param context       ：当前上下文
     * @param key           ：关键字
     * @return ：获取的值
     */
    public static long readLong(Context context, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Missing keys read as 0, the same as a stored 0.
        return sp.getLong(key, 0);
    }


    /**
     * 保存SharedPreferences的int
     *
     * @param context ：当前上下文
     * @param key     ：关键字
     * @param value   ：保存的值
     */
    public static void saveInt(Context context, String key, int value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(key, value).apply();
    }

    /**
     * 读取int类型的SharedPreference
     *
     * @param context       ：当前上下文
     * @param key           ：关键字
     * @return ：获取的值
     */
    public static int readInt(Context context, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Missing keys read as 0, indistinguishable from a saved 0.
        return sp.getInt(key, 0);
    }
}
