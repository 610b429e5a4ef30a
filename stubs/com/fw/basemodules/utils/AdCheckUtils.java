// Replaces the maker's com.fw.basemodules.utils.AdCheckUtils (also NotificationUtils.shouldSkipAds): checks made before an ad request.
package com.fw.basemodules.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class AdCheckUtils {
    /** Ads are skipped while the device has no connected network. */
    public static boolean shouldSkip(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    public static boolean isSameDay(long time1, long time2) {
        return DateUtils.formatDay(time1).equals(DateUtils.formatDay(time2));
    }

    /** True when at least interval ms have passed since the last stored ad request. */
    public static boolean isIntervalElapsed(Context context, long interval) {
        long last = AdsPreferences.getInstance(context).getLong("ad_request_date", 0L);
        return System.currentTimeMillis() - last >= interval;
    }
}
