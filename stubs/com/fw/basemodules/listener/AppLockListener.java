// Replaces the maker's com.fw.basemodules.listener.AppLockListener: asked to show the app-lock notice for an ad task.
package com.fw.basemodules.listener;

import com.fw.basemodules.ad.task.AdTask;

public interface AppLockListener {
    void onAppLockAd(AdTask ad);
}
