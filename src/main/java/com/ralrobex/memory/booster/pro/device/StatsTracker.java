/*
 * Wraps a single process-wide stats agent. getInstance creates it on first use under a lock on the
 * StatsAgent class, and the constructor initialises and starts the agent and keeps its event
 * sender. Events and page views go through that sender and are dropped while it is null. markReach
 * and isReachDue form a reach timer held in a static field, so it lasts only as long as the
 * process.
 */
package com.ralrobex.memory.booster.pro.device;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

public final class StatsTracker {
    private static StatsTracker instance;
    private stats.sdk.core.StatsAgent tracker;
    
    private Context appContext;
    
    public static StatsTracker getInstance(Context ctx) {
        synchronized (stats.sdk.core.StatsAgent.class) {
            if (instance == null) {
                instance = new StatsTracker(ctx);
                // The constructor receives the caller's context as given; only appContext is
                // reduced to the application context, and a null ctx throws before this line.
                instance.appContext = ctx.getApplicationContext();
            }
            return instance;
        }
    }
    
    stats.sdk.core.EventSender eventSender;
    
    private StatsTracker(Context ctx) {
        if (ctx == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        
        tracker = stats.sdk.core.StatsAgent.init(ctx, "STATS_APP_ID", "https://collector.metrics.example", com.fw.basemodules.identity.ClientId.get(ctx));
        eventSender = tracker.getEventSender();
        stats.sdk.core.StatsAgent.start();
    }
    
    public final void trackEvent(String name, String action, String label) {
        if (eventSender != null) {
            eventSender.sendEvent(name, action, label, false);
        }
    }
    
    public final void trackPage(String page) {
        if (eventSender != null) {
            eventSender.send(stats.sdk.core.EventSender.buildEvent(page, null, null, 1, true));
        }
    }
    
    public static long lastReachTime = 0;

    
    public final void markReach() {
        trackPage("reach");
        lastReachTime = System.currentTimeMillis();
    }
    
    public static boolean isReachDue() {
        final long now = System.currentTimeMillis();
        // Example: a mark at 23:55 checked at 00:02 is only 7 minutes old but falls on another
        // day, so it is due; the starting value 0 makes the first check due.
        return now - lastReachTime > 10 * 60 * 1000 || !isSameDay(now, lastReachTime);
    }
    
    private static boolean isSameDay(long t1, long t2) {
        try {
            Calendar c1 = Calendar.getInstance();
            c1.setTime(new Date(t1));
            Calendar c2 = Calendar.getInstance();
            c2.setTime(new Date(t2));
            // Year and day of year are compared in the default time zone; an exception counts as
            // different days.
            if (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)
                    || c1.get(Calendar.DAY_OF_YEAR) != c2.get(Calendar.DAY_OF_YEAR)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
}
