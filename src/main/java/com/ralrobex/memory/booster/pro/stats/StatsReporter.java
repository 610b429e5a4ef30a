package com.ralrobex.memory.booster.pro.stats;

import android.content.Context;

import com.ralrobex.memory.booster.pro.device.Analytics;

/**
 * Local stand-in for the stats report: each stat is kept by the local Analytics recorder and sent
 * nowhere.
 */
public final class StatsReporter {

    public static void report(Context context, Object stat) {
        Analytics.logEvent(context, "stats", String.valueOf(stat));
    }
}
