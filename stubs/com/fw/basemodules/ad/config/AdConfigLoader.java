// Stand-in for the maker's ad module: ad configs, made on this machine (no config server).
package com.fw.basemodules.ad.config;

import android.content.Context;

import com.fw.basemodules.ad.AdStandIn;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Every position gets one config item, style 1, with one Audience Network placement "local-<id>", one entry
 * titled AdStandIn.TITLE, and no packages. The configs exist whatever AdStandIn.fill says; only loads differ.
 */
public class AdConfigLoader {
    private final Context context;

    public AdConfigLoader(Context context) {
        this.context = context;
    }

    public static AdConfig load(Context context, int id, String tag) {
        AdConfig config = new AdConfig();
        config.viewId = id;
        config.items = new ArrayList<>(Collections.singletonList(item("local-" + id)));
        return config;
    }

    public AdConfig.AdConfigItem getConfig(String key) {
        return item("local-" + key);
    }

    private static AdConfig.AdConfigItem item(String placementId) {
        AdConfig.AdConfigItem item = new AdConfig.AdConfigItem();
        item.style = 1;
        AdPlacement placement = new AdPlacement();
        placement.platform = 1;
        placement.placementId = placementId;
        item.placements = new ArrayList<>(Collections.singletonList(placement));
        AdConfig.Entry entry = new AdConfig.Entry();
        entry.title = AdStandIn.TITLE;
        item.entries = new ArrayList<>(Collections.singletonList(entry));
        AdConfig.AdNetWorkConfig network = new AdConfig.AdNetWorkConfig();
        network.trackingId = placementId;
        item.networkConfigs = new ArrayList<>(Collections.singletonList(network));
        item.packages = new ArrayList<>();
        return item;
    }
}
