// Stand-in for the maker's ad module: callbacks of an AdRequest.
package com.fw.basemodules.ad.request.listener;

import com.fw.basemodules.ad.display.model.AdItem;
import com.fw.basemodules.ad.request.display.DelayedAdDisplayer;

public interface AdRequestListener {
    void onAdLoaded(AdItem ad);

    void onAdError(int code, String message, String source);

    void onAdClosed();

    void onAdClicked();

    void onAdShown();

    void onAdDisplayerReady(DelayedAdDisplayer displayer);
}
