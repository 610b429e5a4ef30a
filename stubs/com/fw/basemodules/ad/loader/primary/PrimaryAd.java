// Stand-in for the maker's ad module: an ad of the primary source, the kind the stand-in loads.
package com.fw.basemodules.ad.loader.primary;

import com.facebook.ads.NativeAd;
import com.fw.basemodules.ad.display.model.AdItem;
import com.fw.basemodules.ad.loader.AdLoader;

public class PrimaryAd extends AdItem {
    public PrimaryAd(NativeAd ad) {
        type = 2;
        source = 1;
        nativeAd = ad;
    }

    /** Told when a shown ad is closed; the stand-in's shown ads are never closed by it. */
    public interface OnDismissListener extends AdLoader.ShowListener {
        void onDismiss(PrimaryAd ad);
    }
}
