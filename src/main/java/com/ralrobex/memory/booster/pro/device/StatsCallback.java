/*
 * Feeds stats events into StatsTracker. logEvent goes through trackEvent, while
 * logEventImmediately calls the tracker's sender directly with true as the last argument, where
 * trackEvent passes false. Both do nothing when the sender is null.
 */
package com.ralrobex.memory.booster.pro.device;

import com.fw.basemodules.listener.StatsLogger;

public final class StatsCallback implements StatsLogger {
    final ReminderDispatcher dispatcher;

    public StatsCallback(ReminderDispatcher dispatcher) { this.dispatcher = dispatcher; }

    @Override
    public void logEvent(String event, String action, String label) {
        StatsTracker.getInstance(dispatcher.context).trackEvent(event, action, label);
    }

    @Override
    public void logEventImmediately(String event, String action, String label) {
        StatsTracker tracker = StatsTracker.getInstance(dispatcher.context);
        if (tracker.eventSender != null) {
            tracker.eventSender.sendEvent(event, action, label, true);
        }
    }
}
