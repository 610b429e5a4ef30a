// Replaces the maker's com.fw.basemodules.event.NotifyEvent: bus event for a tapped base-module notification.
package com.fw.basemodules.event;

public final class NotifyEvent {
    public final int notificationId;
    public final int index;

    public NotifyEvent(int notificationId, int index) {
        this.notificationId = notificationId;
        this.index = index;
    }
}
