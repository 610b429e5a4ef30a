/*
 * Handles each intent by logging that the app is online at most once per ten minutes and then
 * sending stats, marking the tracker and starting an app-list sync. The intent's contents are
 * ignored. The ten-minute throttle keeps its last-run time in private shared preferences, so it
 * holds across service instances and restarts. The sync task runs on a new thread pool, so
 * onHandleIntent can return before the sync finishes.
 */
package com.ralrobex.memory.booster.pro.ptoes;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralrobex.memory.booster.pro.device.StatsTracker;
import com.ralrobex.memory.booster.pro.model.AppListManager;
import com.fw.basemodules.stats.StatsReporter;
import com.fw.basemodules.utils.PackageUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SiSS extends IntentService {
    public SiSS() {
        super("SyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences prefs = getSharedPreferences("deepclearclean", Context.MODE_PRIVATE);
        long lastLogOnlineTime = prefs.getLong("ONLINE_LOG_LAST_TIME", 0);
        // With no stored time the default 0 makes the gap huge, so the first run always logs.
        if (System.currentTimeMillis() - lastLogOnlineTime > 1000 * 60 * 10) {   // 10 minutes
            // The time is saved before the log is queued, so if the log fails it is not retried
            // until another ten minutes pass.
            prefs.edit().putLong("ONLINE_LOG_LAST_TIME", System.currentTimeMillis()).apply();
            PackageUtils.execute(SiSS.this, new PackageUtils.Callback() {
                @Override
                public void run() {
                        StatsReporter.logOnline(SiSS.this);
                }
            });
        }

        StatsReporter.report(this, null);
        StatsTracker.getInstance(getApplicationContext()).markReach();

        AppListManager appListManager = AppListManager.getInstance(this);
        ExecutorService executor = Executors.newCachedThreadPool();
        executor.execute(new AppListManager.CachedSyncTask(appListManager));
    }
}
