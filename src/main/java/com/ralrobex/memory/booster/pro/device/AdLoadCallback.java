/*
 * Decides whether an ad request task may run now and, if so, schedules it. A RequestAdTask is
 * wrapped in an AdRequester. The task is rejected by setting its status to 0 in three cases:
 * AdCheckUtils says to skip, the daily request timing kept in AdsPreferences forbids it, or a
 * limited task's configured interval has not passed. Otherwise an AdRequestRunnable is posted on a
 * Handler, after 2 seconds for tasks flagged immediate or after the task's own request delay.
 */
package com.ralrobex.memory.booster.pro.device;

import android.content.Context;
import android.os.Handler;

import com.fw.basemodules.ad.request.AdRequestRunnable;
import com.fw.basemodules.ad.request.AdRequestStats;
import com.fw.basemodules.ad.request.AdRequester;
import com.fw.basemodules.ad.task.AdPolicy;
import com.fw.basemodules.ad.task.AdTask;
import com.fw.basemodules.ad.task.impl.RequestAdTask;
import com.fw.basemodules.ad.loader.AdLoadListener;
import com.fw.basemodules.utils.AdCheckUtils;
import com.fw.basemodules.utils.AdsPreferences;

public final class AdLoadCallback implements AdLoadListener {
    final ReminderDispatcher dispatcher;

    public AdLoadCallback(ReminderDispatcher dispatcher) { this.dispatcher = dispatcher; }

    @Override
    public void onLoad(AdTask ad) {
        if (ad instanceof RequestAdTask) {
            AdRequester requester = new AdRequester(ad.context, (RequestAdTask) ad);
            if (requester.task != null) {
                if (AdCheckUtils.shouldSkip(requester.task.context)) {
                    requester.task.status = 0;
                } else {
                    Context ctx = requester.context;
                    // A missing date reads as 0, so elapsed becomes the whole epoch time and the
                    // first request passes the 30-minute test.
                    long lastRequestTime = AdsPreferences.getInstance(ctx).getLong("ad_request_date", 0L);
                    if (!AdCheckUtils.isSameDay(lastRequestTime, System.currentTimeMillis())) {
                        // This runs before "ad_request_num" is read below, so a daily reset on a
                        // new day applies to this same check.
                        AdRequestStats.resetDaily(ctx);
                    }
                    long elapsed = System.currentTimeMillis() - lastRequestTime;
                    // allowed after 30 minutes, or after 5 minutes while fewer than 3 requests were made
                    boolean canRequest = elapsed > 1800000L
                            || elapsed >= 300000L && AdsPreferences.getInstance(ctx).getInt("ad_request_num") < 3;
                    // Example: 10 minutes since the last request with 2 made passes; 10 minutes
                    // with 3 made fails; 31 minutes passes whatever the count.
                    if (!canRequest) {
                        requester.task.status = 0;
                    } else {
                        if (!AdPolicy.isUnlimited(requester.task.context)) {
                            Context taskCtx = requester.context;
                            RequestAdTask requestTask = (RequestAdTask) requester.task;
                            // intervalSeconds is turned into milliseconds, so 600 gives 600000.
                            // Without a config or request rule the interval is 300000 ms, five
                            // minutes.
                            long interval = requestTask.config != null && requestTask.config.requestRule != null
                                    ? requestTask.config.requestRule.intervalSeconds * 1000L : 300000L;
                            if (!AdCheckUtils.isIntervalElapsed(taskCtx, interval)) {
                                requester.task.status = 0;
                                return;
                            }
                        }
                        requester.immediate = requester.task.getIntParam("nhkp") == 1;
                        // new Handler() binds to the calling thread's Looper, so onLoad must run
                        // on a thread that has one.
                        new Handler().postDelayed(new AdRequestRunnable(requester),
                                requester.immediate ? 2000L : ((RequestAdTask) requester.task).getRequestDelay());
                    }
                }
            }
        }
    }
}
