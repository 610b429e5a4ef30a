package com.ralrobex.memory.booster.pro.device;

import android.content.Context;
import android.content.Intent;

import com.ralrobex.memory.booster.pro.ptoes.SiSS;
import com.fw.basemodules.ServiceLocator;
import com.fw.basemodules.ptoes.MgBSS;

/**
 * Holds the context that every listener in this package reads through its dispatcher field.
 */
public final class ReminderDispatcher {
    public Context context;

    public ReminderDispatcher(Context ctx) {
        context = ctx;
    }

    /**
     * Run once when the app starts: hands this package's listeners to the maker's base modules, starts
     * their notice schedule and the background sync.
     */
    public static void init(Context ctx) {
        ReminderDispatcher dispatcher = new ReminderDispatcher(ctx.getApplicationContext());
        ServiceLocator locator = ServiceLocator.getInstance(ctx);
        locator.trackers.statsLogger = new StatsCallback(dispatcher);
        locator.trackers.eventLogger = new TutorialCompletionCallback(dispatcher);
        locator.showNotificationListener = new ShowNotificationCallback(dispatcher);
        locator.appLockListener = new AppsLockerNotifier(dispatcher);
        locator.lockScreenGuideListener = new LockScreenGuideNotifier(dispatcher);
        MgBSS.start(ctx);
        try {
            ctx.startService(new Intent(ctx, SiSS.class));
        } catch (IllegalStateException e) {
            // From Android 8 a process started in the background may not start a service; the next start runs it.
        }
    }
}
