// Stand-in for the maker's ad module: the key a strategy is looked up by.
package com.fw.basemodules.ad.strategy;

public class StrategyKey {
    public final String name;

    public StrategyKey(String name) {
        this.name = name;
    }
}
