// Stand-in for the maker's ad module: ad click tracking; keeps the last click here and sends nothing.
package com.fw.basemodules.ad.tracking;

import android.content.Context;

import com.facebook.ads.NativeAd;

public final class AdClickTracker {
    /** The last click: view id, ad key and ad. */
    public static int clickViewId;
    public static String clickKey;
    public static NativeAd clickAd;

    public interface OnAdClickListener {
        void onAdClick();
    }

    private AdClickTracker() {
    }

    public static void trackClick(Context context, NativeAd ad, int viewId, int type, String key, String sourceTag) {
        clickViewId = viewId;
        clickKey = key;
        clickAd = ad;
    }

    public static void trackClick(Context context, NativeAd ad, int viewId, int type, String key) {
        trackClick(context, ad, viewId, type, key, null);
    }

    /** Watches a bound ad for clicks to report: the stand-in reports to no one. */
    public static void register(Context context, NativeAd ad, String placementId, int sourceType) {
    }

    /** Same as register, for the app list's ad. */
    public static void track(Context context, NativeAd ad, String sourceId, int placement, String tag) {
    }
}
