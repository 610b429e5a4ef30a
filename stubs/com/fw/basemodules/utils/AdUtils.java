// Replaces the maker's com.fw.basemodules.utils.AdUtils: whether the user has an ad-free state (nothing here grants one).
package com.fw.basemodules.utils;

import android.content.Context;

public final class AdUtils {
    public static boolean isAdFree(Context context) {
        return AdsPreferences.getInstance(context).getBoolean("ad_free", false);
    }
}
