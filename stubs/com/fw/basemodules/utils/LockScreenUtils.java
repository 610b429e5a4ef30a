// Replaces the maker's com.fw.basemodules.utils.LockScreenUtils: the stored on/off state of the lock screen feature.
package com.fw.basemodules.utils;

import android.content.Context;

public final class LockScreenUtils {
    private static final String KEY = "ls_enabled";

    public static boolean isEnabled(Context context) {
        return AdsPreferences.getInstance(context).getBoolean(KEY, false);
    }

    public static void setEnabled(Context context, boolean enabled) {
        AdsPreferences.getInstance(context).putBoolean(KEY, enabled);
    }
}
