// Stand-in for the maker's ad module: a loaded ad (the code also calls it Ad, AdInfo, LoadedAd).
package com.fw.basemodules.ad.display.model;

import com.facebook.ads.NativeAd;
import com.fw.basemodules.ad.loader.AdLoader;

public class AdItem {
    /** 1: shown full screen by the loader; 2: shown in a view of the app. */
    public int type;
    /** Ad source type; 1: Audience Network. */
    public int source;
    public NativeAd nativeAd;

    /** Told which ad a show used. */
    public interface Callback extends AdLoader.ShowListener {
        void onResult(AdItem item);
    }
}
