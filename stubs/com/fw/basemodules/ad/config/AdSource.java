// Stand-in for the maker's ad module: one ad source of a config group.
package com.fw.basemodules.ad.config;

public class AdSource {
    public String key;
    public int sourceType;
}
