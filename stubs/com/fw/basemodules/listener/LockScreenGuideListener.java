// Replaces the maker's com.fw.basemodules.listener.LockScreenGuideListener: asked to show the lock screen guide for an ad task.
package com.fw.basemodules.listener;

import com.fw.basemodules.ad.task.AdTask;

public interface LockScreenGuideListener {
    void onShowGuide(AdTask ad);
}
