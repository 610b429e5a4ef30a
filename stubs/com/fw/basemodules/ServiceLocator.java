// Replaces the maker's com.fw.basemodules.ServiceLocator: the process-wide holder of the base modules' trackers and of the
// listeners the app registers for the notice tasks (MgBSS hands the tasks to them; unset ones are null and skipped).
package com.fw.basemodules;

import android.content.Context;

import com.fw.basemodules.listener.AppLockListener;
import com.fw.basemodules.listener.LockScreenGuideListener;
import com.fw.basemodules.listener.ShowNotificationListener;

public final class ServiceLocator {
    private static ServiceLocator instance;
    public final Trackers trackers = new Trackers();
    public ShowNotificationListener showNotificationListener;
    public AppLockListener appLockListener;
    public LockScreenGuideListener lockScreenGuideListener;

    public static synchronized ServiceLocator getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceLocator();
        }
        return instance;
    }
}
