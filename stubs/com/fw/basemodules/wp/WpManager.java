// Stand-in for the maker's com.fw.basemodules.wp.WpManager (ads after an app unlock): no ad service here, so it has no items and loads answer onFailed.
package com.fw.basemodules.wp;

import android.content.Context;

import com.fw.basemodules.ad.display.model.AdItem;
import com.fw.basemodules.utils.AdCheckUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WpManager {
    public interface Callback {
        void onAdReady(AdItem item, String name, int index);

        void onFailed();
    }

    public static boolean isEnabled(Context context, String packageName) {
        return !AdCheckUtils.shouldSkip(context);
    }

    public static List<AdItem> getAdItems(Context context) {
        return new ArrayList<>();
    }

    public static List<Integer> getTypeList(Integer type) {
        return Collections.singletonList(type);
    }

    /** Hands the first item to the callback, or reports failure when there is none. */
    public static void loadAds(List<AdItem> items, List<Integer> types, boolean preload, Callback callback) {
        if (items.isEmpty()) {
            callback.onFailed();
        } else {
            callback.onAdReady(items.get(0), null, 0);
        }
    }

    public static void showAd(Object source, String name, int index, AdItem item) {
    }
}
