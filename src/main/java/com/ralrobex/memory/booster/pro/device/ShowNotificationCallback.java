/*
 * Decides what to show when asked for a notice, for two task kinds, each switched by an
 * AdsPreferences flag that defaults to true. A MemoryNoticeTask passes only when the last clean is
 * older than the task's interval and notification 119 was not shown today. It then builds a list
 * of candidate ids for junk, cached apps and low storage, and shows one picked at random through
 * JunkNotifier. A ProNoticeTask runs three separate checks in turn: a delayed boost recheck, the
 * overheat repeat, and a low-battery notification 121 built here. Any other task gets status 0.
 */
package com.ralrobex.memory.booster.pro.device;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.animal.HorseBt;
import com.ralrobex.memory.booster.pro.notify.JunkNotifier;
import com.ralrobex.memory.booster.pro.notify.NotificationCanceller;
import com.ralrobex.memory.booster.pro.notify.OverheatNotifier;
import com.fw.basemodules.ad.task.AdTask;
import com.fw.basemodules.ad.task.impl.notice.MemoryNoticeTask;
import com.fw.basemodules.ad.task.impl.notice.ProNoticeTask;
import com.fw.basemodules.listener.ShowNotificationListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class ShowNotificationCallback implements ShowNotificationListener {
    final ReminderDispatcher dispatcher;

    public ShowNotificationCallback(ReminderDispatcher dispatcher) { this.dispatcher = dispatcher; }

    @Override
    public void onShowNotification(final AdTask ad) {
        final Context ctx = dispatcher.context;
        final boolean isMemSt = com.fw.basemodules.utils.AdsPreferences.getInstance(ctx).getBoolean("MEM_MESSAGE_ST", true);
        final boolean isProSt = com.fw.basemodules.utils.AdsPreferences.getInstance(ctx).getBoolean("PRO_MESSAGE_ST", true);
        
        boolean isAdNotiSt = false;
        
        if (ad instanceof MemoryNoticeTask && isMemSt) {
            
            // ad is non-null here because the instanceof test passed. The task is rejected when
            // less than getInterval() has passed since the last clean, for example a clean 3 hours
            // ago against a 4-hour interval.
            if (ctx != null && ad != null) {
                long lastCleanCompleteTime = CleanUtils.getCleanCompleteLastTime(ctx);
                isAdNotiSt = (System.currentTimeMillis() - lastCleanCompleteTime >= ad.getInterval()) ? true : false;
            } else {
                isAdNotiSt = true;
            }
            if (!isAdNotiSt) {
                ad.status = 0;
                return;
            }
            
            // Notification 119 blocks only when it is marked shown and its show time falls on
            // today; shown on an earlier day, or never shown, lets the candidates be built.
            if (NotificationCanceller.isShown(ctx, 119)) {
                long ts = NotificationCanceller.getShowTime(ctx, 119);
                long tc = System.currentTimeMillis();
                if (CleanUtils.isSameDay(ts, tc)) {
                    isAdNotiSt = false;
                } else {
                    isAdNotiSt = true;
                }
            } else {
                isAdNotiSt = true;
            }
            if (isAdNotiSt) {
                
                // Candidate ids for JunkNotifier.showNotificationOfType; each group adds one id at the front and one
                // at the end.
                List<Integer> candidates = new ArrayList<>();
                // junk
                SharedPreferences cpJunkSp = ctx.getSharedPreferences("deepclearclean", Context.MODE_PRIVATE);
                long lastShowingJunkTime = cpJunkSp.getLong("last_time_of_showing_junk_notification", 0);
                // Junk is a candidate only when its notification was not shown today; a missing
                // time reads as 0, a day long past.
                isAdNotiSt = !CleanUtils.isSameDay(System.currentTimeMillis(), lastShowingJunkTime);
                if (isAdNotiSt) {
                    candidates.add(0, 11);
                    candidates.add(12);
                    candidates.add(0, 21);
                    // Example: with all three groups eligible the list ends as [51, 41, 21, 11,
                    // 12, 22, 42, 52], so junk ids fill four of the eight places and get half the
                    // chances.
                    candidates.add(22);
                }
                // clean later
                if (JunkNotifier.hasInstalledCacheApp(ctx)) {
                    candidates.add(0, 41);
                    candidates.add(42);
                }
                //low storage
                isAdNotiSt = false;
                long total = 0, used = 0;
                long storageSizes[] = CleanUtils.getStorageSizes();
                // A total of 0 skips the check, which also keeps the ratio below from being taken
                // over zero.
                if (storageSizes[0] != 0) {
                    total = storageSizes[0];
                    used = storageSizes[1];
                    // storageSizes[1] is the used space: 90 used out of 100 gives 0.9, stored as 90 percent.
                    double usedPercent = (double)used/total;
                    if (usedPercent >= 0.85) {
                        SharedPreferences sp = ctx.getSharedPreferences("deepclearclean", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        // The percent is saved on every scan at or above 85 percent, even when the
                        // low-storage notification was already shown today. (int) truncates, so
                        // 0.859 gives 85.
                        editor.putInt("scanned_used_storage_percent", (int)(usedPercent*100));
                        editor.commit();
                        // This method reads the last low-storage show time but does not write it.
                        long lastCleanTime = sp.getLong("last_time_of_showing_low_storage_notification", 0);
                        boolean isLowSt = !CleanUtils.isSameDay(System.currentTimeMillis(), lastCleanTime);
                        if (isLowSt) {
                            isAdNotiSt = true;
                        }
                    }
                }
                if (isAdNotiSt) {
                    candidates.add(0, 51);
                    candidates.add(52);
                }

                // An empty list means nothing to show. Otherwise one id is picked uniformly from
                // index 0 to size minus one, and JunkNotifier's return value decides whether the
                // task is marked shown or gets status 0.
                if (candidates.isEmpty()) {
                    isAdNotiSt = false;
                } else if (candidates.size() == 1) {
                    isAdNotiSt = JunkNotifier.showNotificationOfType(ctx, candidates.get(0));
                } else {
                    isAdNotiSt = JunkNotifier.showNotificationOfType(ctx, candidates.get(new Random().nextInt(candidates.size())));
                }
            }
            if (isAdNotiSt) {
                ad.onShown();
            } else {
                ad.status = 0;
            }
        } else if (ad instanceof ProNoticeTask && isProSt) {
            // pro
            SharedPreferences boostTitlePrefs = dispatcher.context.getSharedPreferences("deepclearclean", Context.MODE_PRIVATE);
            // A missing time reads as -1, which makes the difference huge, so can is false and the
            // boost check runs.
            long times = boostTitlePrefs.getLong("show_notification_time_119", -1);
            // Example: notification 119 shown 90 seconds ago gives 90, under 120, so the boost
            // recheck is skipped for this task.
            boolean can = (System.currentTimeMillis() - times) / 1000 < 2 * 60;
            if (!can) {
                if (ctx != null && ad != null) {
                    long lastBoostCleanTime = CleanUtils.getLastShortcutBoostCleanTime(ctx);
                    isAdNotiSt = (System.currentTimeMillis() - lastBoostCleanTime >= ad.getInterval()) ? true : false;
                } else {
                    isAdNotiSt = true;
                }
                if (isAdNotiSt) {
                    // The first cache-notification attempt runs two minutes from now, with three
                    // attempts in all through DelayedRecheckTask.
                    new Handler().postDelayed(new DelayedRecheckTask(dispatcher, ctx, ad, 3), 2 * 60 * 1000);
                } else {
                    ad.status = 0;
                }
            }
            // The cooler and charge checks below run whatever the boost step decided, and each can
            // set status 0 on its own.
            isAdNotiSt = false;
            // boost cooler
            if (ctx != null && ad != null) {
                long lastCoolerTime = CleanUtils.getLastCpuCoolerTime(ctx);
                isAdNotiSt = (System.currentTimeMillis() - lastCoolerTime >= ad.getInterval()) ? true : false;
            } else {
                isAdNotiSt = true;
            }
            if (isAdNotiSt) {
                // OverheatNotifier gets the task and a count of 3 for its own repeats.
                OverheatNotifier.scheduleRepeat(ctx, ad, 3);
            } else {
                ad.status = 0;
            }
            // charge
            isAdNotiSt = false;
            float batteryPercent = CleanUtils.getBatteryLevel(ctx);
            // The charge notification needs all of the following: 121 not marked shown, the device
            // not charging, battery at 20 or below, and 121 not shown earlier today. For example,
            // 18 percent on battery with no earlier show passes.
            if (NotificationCanceller.isShown(ctx, 121)) {
                isAdNotiSt = false;
            } else if (CleanUtils.isCharging(ctx)) {
                isAdNotiSt = false;
            } else if (batteryPercent > 20) {
                isAdNotiSt = false;
            } else {
                long lastShowTime = NotificationCanceller.getShowTime(ctx, 121);
                long current = System.currentTimeMillis();
                if (CleanUtils.isSameDay(lastShowTime, current)) {
                    isAdNotiSt = false;
                } else {
                    isAdNotiSt = true;
                }
            }
            if (isAdNotiSt) {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
                    builder.setSmallIcon(R.drawable.om);
                    builder.setAutoCancel(true);
                    Intent intent = new Intent(ctx, HorseBt.class);
                    intent.putExtra("from_notification", "121");
                    intent.putExtra("ignore_time", true);
                    PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(contentIntent);
                    builder.setDeleteIntent(NotificationCanceller.getDeleteIntent(ctx, 121));
                    Notification notification = builder.build();
                    notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                    RemoteViews remoteViews = new RemoteViews(ctx.getPackageName(), R.layout.go);
                    remoteViews.setTextViewText(R.id.he, "");
                    remoteViews.setTextViewText(R.id.a2h, ctx.getString(R.string.gc));
                    // The float level is cut to an int for display, so 18.7 shows as "18%".
                    remoteViews.setTextViewText(R.id.a2i, (int)batteryPercent + "%");
                    remoteViews.setTextViewText(R.id.z4, ctx.getString(R.string.gb));
                    remoteViews.setImageViewResource(R.id.a04, R.drawable.or);
                    remoteViews.setTextViewText(R.id.le, ctx.getString(R.string.ga));
                    notification.contentView = remoteViews;
                    if (Build.VERSION.SDK_INT >= 16) {
                        notification.priority = Notification.PRIORITY_MAX;
                    }
                    NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(121, notification);
                    // Saving the time and the shown flag makes the checks above block a second 121
                    // notification.
                    NotificationCanceller.saveShowTime(ctx, 121);
                    NotificationCanceller.setShown(ctx, 121, true);
            }
        } else {
            ad.status = 0;
        }
    }
}
