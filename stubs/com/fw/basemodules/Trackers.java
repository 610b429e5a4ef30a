// Replaces the maker's com.fw.basemodules.Trackers: the loggers the app registers; unset ones are null and callers skip them.
package com.fw.basemodules;

import com.fw.basemodules.listener.EventLogger;
import com.fw.basemodules.listener.StatsLogger;

public final class Trackers {
    public StatsLogger statsLogger;
    public EventLogger eventLogger;

    public EventLogger getEventLogger() {
        return eventLogger;
    }
}
