// Stand-in for the maker's ad module: ad strategies, made on this machine: one eggs strategy for the home page.
package com.fw.basemodules.ad.strategy;

import android.content.Context;

import com.fw.basemodules.ad.strategy.impl.EggsStrategy;

import java.util.ArrayList;
import java.util.List;

public final class StrategyManager {
    public static final String HOMEPAGE_EGGS = "com.fw.basemodules.ad.strategy.HOMEPAGE_EGGS";
    private static final StrategyManager INSTANCE = new StrategyManager();

    public final List<Strategy> strategies = new ArrayList<>();

    private StrategyManager() {
        strategies.add(new EggsStrategy(HOMEPAGE_EGGS));
    }

    public static StrategyManager getInstance(Context context) {
        return INSTANCE;
    }

    public boolean matches(Strategy strategy, StrategyKey key) {
        return strategy.key.equals(key.name);
    }
}
