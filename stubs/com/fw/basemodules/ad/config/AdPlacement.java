// Stand-in for the maker's ad module: one ad placement of a config item.
package com.fw.basemodules.ad.config;

public class AdPlacement {
    /** 1: Audience Network. */
    public int platform;
    public String placementId;
}
