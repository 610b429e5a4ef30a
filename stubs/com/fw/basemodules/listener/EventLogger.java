// Replaces the maker's com.fw.basemodules.listener.EventLogger (also Trackers.EventLogger): the app's logger for base-module events.
package com.fw.basemodules.listener;

public interface EventLogger {
    void onEvent(String content);
}
