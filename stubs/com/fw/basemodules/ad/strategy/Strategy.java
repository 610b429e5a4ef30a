// Stand-in for the maker's ad module: an ad strategy, known by its key.
package com.fw.basemodules.ad.strategy;

public class Strategy {
    public final String key;

    public Strategy(String key) {
        this.key = key;
    }
}
