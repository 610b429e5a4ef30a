// Stand-in for the maker's ad module: the answer of a shared-loader load.
package com.fw.basemodules.ad.loader;

import com.facebook.ads.Ad;
import com.fw.basemodules.ad.config.AdConfig;

public class AdResult {
    private final Object ad;
    private final int placement;
    private final AdConfig.AdConfigItem item;

    public AdResult(Object ad, int placement, AdConfig.AdConfigItem item) {
        this.ad = ad;
        this.placement = placement;
        this.item = item;
    }

    public Object getAd() {
        return ad;
    }

    public int getPlacement() {
        return placement;
    }

    public AdConfig.AdConfigItem getItem() {
        return item;
    }

    /** The platform of the config's first placement (1: Audience Network), 0 without one. */
    public int getSourceType() {
        return item != null && item.placements != null && !item.placements.isEmpty() ? item.placements.get(0).platform : 0;
    }

    /** The id of the config's first placement, null without one. */
    public String getSourceId() {
        return item != null && item.placements != null && !item.placements.isEmpty() ? item.placements.get(0).placementId : null;
    }

    /** Releases the ad. */
    public void destroy() {
        if (ad instanceof Ad) {
            ((Ad) ad).destroy();
        }
    }
}
