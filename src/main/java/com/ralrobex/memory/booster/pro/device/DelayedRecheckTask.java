/*
 * Retries showing the app cache notification on a two-minute cycle for a notice task. It marks the
 * task shown on success, or sets its status to 0 when the tries are spent.
 */
package com.ralrobex.memory.booster.pro.device;

import android.content.Context;
import android.os.Handler;

import com.ralrobex.memory.booster.pro.notify.AppCacheNotifier;
import com.fw.basemodules.ad.task.AdTask;

final class DelayedRecheckTask implements Runnable {
    final ReminderDispatcher dispatcher;
    final Context ctx;
    final AdTask ad;
    final int triesLeft;

    DelayedRecheckTask(ReminderDispatcher dispatcher, Context context, AdTask ad, int count) {
        this.dispatcher = dispatcher;
        ctx = context;
        this.ad = ad;
        triesLeft = count;
    }

    @Override
    public void run() {
        if (AppCacheNotifier.showNotification(ctx)) {
            ad.onShown();
            return;
        }
        // retry every two minutes until the count runs out
        if (triesLeft - 1 > 0) {
            new Handler().postDelayed(new DelayedRecheckTask(dispatcher, ctx, ad, triesLeft - 1), 120000L);
            return;
        }
        ad.status = 0;
    }
}
