// Stand-in for the maker's ad module: the strategy of the "eggs" ad in a menu.
package com.fw.basemodules.ad.strategy.impl;

import com.fw.basemodules.ad.strategy.Strategy;

public class EggsStrategy extends Strategy {
    public EggsStrategy(String key) {
        super(key);
    }
}
