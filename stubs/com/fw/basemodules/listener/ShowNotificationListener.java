// Replaces the maker's com.fw.basemodules.listener.ShowNotificationListener: asked to show the notice for an ad task.
package com.fw.basemodules.listener;

import com.fw.basemodules.ad.task.AdTask;

public interface ShowNotificationListener {
    void onShowNotification(AdTask ad);
}
