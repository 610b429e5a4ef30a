// Stand-in for the maker's ad module: the answer of a shared-loader load that holds a native ad.
package com.fw.basemodules.ad.loader;

import com.facebook.ads.NativeAd;
import com.fw.basemodules.ad.config.AdConfig;

public class NativeAdResult extends AdResult {
    public NativeAdResult(NativeAd ad, int placement, AdConfig.AdConfigItem item) {
        super(ad, placement, item);
    }

    public NativeAd getNativeAd() {
        return (NativeAd) getAd();
    }
}
