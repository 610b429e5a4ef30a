// Stand-in for the maker's ad module: callbacks of a one-placement AdLoader (the code also calls it AdViewListener).
package com.fw.basemodules.ad.loader.listener;

import com.fw.basemodules.ad.display.model.AdItem;
import com.fw.basemodules.ad.loader.data.NativeAdData;

public interface AdLoaderListener {
    void onRequest();

    void onError(int code, String message, String source);

    void onNativeAdLoaded(NativeAdData data);

    void onAdLoaded(AdItem item);

    void onAdClicked();

    void onAdClosed();
}
