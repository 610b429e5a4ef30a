// Stand-in for the maker's ad module: screen (lock screen) ads.
package com.fw.basemodules.ad.screen;

import android.content.Context;

import com.fw.basemodules.ad.screen.model.ScreenAdRequest;

public final class ScreenAdManager {
    private static final ScreenAdManager INSTANCE = new ScreenAdManager();

    public static ScreenAdManager getInstance(Context context) {
        return INSTANCE;
    }

    public boolean hasAd(ScreenAdRequest request, String scene) {
        return request.isReady();
    }
}
