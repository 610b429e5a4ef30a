// Stand-in for the maker's stats module: one ad impression record.
package com.fw.basemodules.stats.model;

public class AdStat {
    public int position;
    public int adType;
    public String placementId;
    /** 1: Audience Network. */
    public int platform;
}
