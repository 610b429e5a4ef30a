/*
 * Handles the Play Store install-referrer broadcast once per process. A non-empty referrer goes
 * three ways: it is reported to StatsReporter on a new thread after a three-second pause, saved
 * under INST_SRC_BP in the default shared preferences, and followed by MgBSS.onReferrerReceived on
 * a pooled thread. The static referrerHandled flag is set before the extra is read. Any later
 * broadcast is therefore ignored until the process restarts, even when the first referrer was
 * empty.
 */
package com.ralrobex.memory.booster.pro.ptoer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.fw.basemodules.stats.StatsReporter;
import com.fw.basemodules.ptoes.MgBSS;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppsflyerReceiver extends BroadcastReceiver {
    private Handler handler = new Handler();

    public static boolean referrerHandled = false;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            // Only the first referrer broadcast is handled
            if (!referrerHandled) {
                referrerHandled = true;
                final String referrer = intent.getStringExtra("referrer");
                if (!TextUtils.isEmpty(referrer)) {
                    new Thread() {
                        @Override
                        public final void run() {
                            try {
                                // The report waits three seconds; an interrupt cuts the wait
                                // short, but the report still runs.
                                Thread.sleep(3 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            StatsReporter.reportReferrer(context, referrer);
                        }
                    }.start();
                    SharedPreferences downloadPreference = PreferenceManager.getDefaultSharedPreferences(context);
                    // apply updates the in-memory preferences at once and writes them to disk in
                    // the background.
                    downloadPreference.edit().putString("INST_SRC_BP", referrer).apply();
                    ExecutorService threadPool = Executors.newCachedThreadPool();
                    threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            MgBSS.onReferrerReceived(context);
                        }
                    });

                }
            }
        }
    }
}
