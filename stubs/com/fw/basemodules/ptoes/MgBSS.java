// Stand-in for the maker's com.fw.basemodules.ptoes.MgBSS: records the stored install referrer in memory and sends nothing;
// once started, runs the notice tasks on its schedule: a round every 30 minutes on the main looper (the first 30 minutes
// after start) hands each task whose interval has passed since its last run (kept in AdsPreferences) to the listener the
// app registered in ServiceLocator.
package com.fw.basemodules.ptoes;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fw.basemodules.ServiceLocator;
import com.fw.basemodules.ad.task.AdTask;
import com.fw.basemodules.ad.task.impl.notice.AppLockNoticeTask;
import com.fw.basemodules.ad.task.impl.notice.MemoryNoticeTask;
import com.fw.basemodules.ad.task.impl.notice.ProNoticeTask;
import com.fw.basemodules.utils.AdsPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MgBSS {
    public static final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());

    private static final long ROUND = 30 * 60 * 1000L;
    private static final long HOUR = 60 * 60 * 1000L;
    private static Handler handler;

    public static void onReferrerReceived(Context context) {
        recorded.add(PreferenceManager.getDefaultSharedPreferences(context).getString("INST_SRC_BP", null));
    }

    /** Starts the rounds; a second start replaces the first. */
    public static synchronized void start(Context context) {
        final Context app = context.getApplicationContext();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        final Handler h = new Handler(Looper.getMainLooper());
        handler = h;
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                ServiceLocator locator = ServiceLocator.getInstance(app);
                if (locator.showNotificationListener != null) {
                    if (due(app, "memory_notice", 2 * HOUR)) {
                        locator.showNotificationListener.onShowNotification(task(app, new MemoryNoticeTask(), 2 * HOUR));
                    }
                    if (due(app, "pro_notice", 2 * HOUR)) {
                        locator.showNotificationListener.onShowNotification(task(app, new ProNoticeTask(), 2 * HOUR));
                    }
                }
                if (locator.appLockListener != null && due(app, "app_lock_notice", HOUR)) {
                    locator.appLockListener.onAppLockAd(task(app, new AppLockNoticeTask(), HOUR));
                }
                if (locator.lockScreenGuideListener != null && due(app, "lock_screen_guide", 24 * HOUR)) {
                    locator.lockScreenGuideListener.onShowGuide(task(app, new AdTask(), 24 * HOUR));
                }
                h.postDelayed(this, ROUND);
            }
        }, ROUND);
    }

    /** True, and the run time stored, when interval ms have passed since the task's last run. */
    private static boolean due(Context context, String name, long interval) {
        AdsPreferences prefs = AdsPreferences.getInstance(context);
        long now = System.currentTimeMillis();
        if (now - prefs.getLong("task_last_run_" + name, 0L) < interval) {
            return false;
        }
        prefs.putLong("task_last_run_" + name, now);
        return true;
    }

    private static AdTask task(Context context, AdTask task, long interval) {
        task.context = context;
        task.interval = interval;
        return task;
    }
}
