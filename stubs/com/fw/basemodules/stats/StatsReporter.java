// Stand-in for the maker's com.fw.basemodules.stats.StatsReporter (also the app's analytics.StatsReporter and stats.StatsReporter): records reports in memory and sends nothing.
package com.fw.basemodules.stats;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StatsReporter {
    public static final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());

    /** result is a ResultInfo or an ad stat. */
    public static void report(Context context, Object result) {
        recorded.add("report " + result);
    }

    public static void logOnline(Context context) {
        recorded.add("online " + System.currentTimeMillis());
    }

    public static void reportReferrer(Context context, String referrer) {
        recorded.add("referrer " + referrer);
    }
}
