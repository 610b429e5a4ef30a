package com.ralrobex.memory.booster.pro.device;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Local event recorder: each screen event is kept in memory as "category/action"; nothing is sent
 * anywhere.
 */
public final class Analytics {
    /**
     * Synchronized so logEvent may be called from any thread; iterating still needs a lock on the
     * list itself.
     */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void logEvent(Context context, String category, String action) {
        events.add(category + "/" + action);
    }

    /** Records that the app was left from the start page. */
    public static void logExit(Context context) {
        logEvent(context, "app", "exit");
    }
}
