// Replaces the maker's com.fw.basemodules.listener.StatsLogger (also Trackers.StatsLogger): the app's logger for base-module stats.
package com.fw.basemodules.listener;

public interface StatsLogger {
    void logEvent(String event, String action, String label);

    void logEventImmediately(String event, String action, String label);
}
