// Stand-in for the maker's ad module: a scheduled ad task (the code also calls it NotifyTask), handed to the app's listeners.
package com.fw.basemodules.ad.task;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AdTask {
    public Context context;
    /** 0: not run this round; 1: shown. */
    public int status;
    /** Shortest time between two runs, in ms. */
    public long interval;
    public final Map<String, Integer> params = new HashMap<>();

    public void onShown() {
        status = 1;
    }

    public long getInterval() {
        return interval;
    }

    /** The task's int parameter, 0 when it has none. */
    public int getIntParam(String key) {
        Integer value = params.get(key);
        return value != null ? value : 0;
    }
}
