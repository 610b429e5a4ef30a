// Stand-in for the maker's ad module: an ad config, made locally by AdConfigLoader or by the caller.
package com.fw.basemodules.ad.config;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdConfig {
    public int viewId;
    public List<AdConfigItem> items;
    public List<Group> groups;
    public RequestRule requestRule;

    public static class AdConfigItem {
        public int style;
        public List<AdPlacement> placements;
        public List<Entry> entries;
        public List<AdNetWorkConfig> networkConfigs;
        public List<String> packages;
    }

    public static class Entry {
        public String title;
        public String url;
    }

    public static class AdNetWorkConfig {
        public String trackingId;
    }

    public static class Group {
        public int priority;
        public int type;
        public int count;
        public List<AdSource> sources = new ArrayList<>();
    }

    public static class RequestRule {
        public int intervalSeconds;
    }

    /** Most shows a day for an ad type; the local configs set no limit, which is 0. */
    public static int getMaxShowTimes(Context context, int adType) {
        return 0;
    }
}
