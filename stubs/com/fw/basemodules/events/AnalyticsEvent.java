// Replaces the maker's com.fw.basemodules.events.AnalyticsEvent (also event.AnalyticsEvent): bus event naming an analytics event.
package com.fw.basemodules.events;

public final class AnalyticsEvent {
    public final String name;

    public AnalyticsEvent(String name) {
        this.name = name;
    }
}
