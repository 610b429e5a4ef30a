// Replaces the maker's com.fw.basemodules.ServiceLocator: the process-wide holder of the base modules' trackers.
package com.fw.basemodules;

import android.content.Context;

public final class ServiceLocator {
    private static ServiceLocator instance;
    public final Trackers trackers = new Trackers();

    public static synchronized ServiceLocator getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceLocator();
        }
        return instance;
    }
}
