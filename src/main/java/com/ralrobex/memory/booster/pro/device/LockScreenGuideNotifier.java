/*
 * Prompts the user to turn on the lock screen feature when a guide task arrives and
 * LockScreenUtils reports the feature off. It posts notification 116 at top priority and logs a
 * stats event. It then adds a NotifyOverlay window, schedules the overlay's handler message 0, and
 * finally marks the task shown. If the feature is already on, the task gets status 0 and nothing
 * is shown.
 */
package com.ralrobex.memory.booster.pro.device;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.notify.NotificationCanceller;
import com.ralrobex.memory.booster.pro.overlay.NotifyOverlay;
import com.ralrobex.memory.booster.pro.ptoer.MnNBR;
import com.fw.basemodules.ad.task.AdTask;
import com.fw.basemodules.listener.LockScreenGuideListener;
import com.fw.basemodules.utils.LockScreenUtils;

public final class LockScreenGuideNotifier implements LockScreenGuideListener {
    final ReminderDispatcher dispatcher;

    public LockScreenGuideNotifier(ReminderDispatcher dispatcher) { this.dispatcher = dispatcher; }

    @Override
    public void onShowGuide(final AdTask ad) {
        boolean isOpenNow = LockScreenUtils.isEnabled(dispatcher.context);
        if (!isOpenNow) {
            final Context ctx = dispatcher.context;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
            builder.setSmallIcon(R.drawable.ok);
            builder.setAutoCancel(true);
            RemoteViews remoteViews = new RemoteViews(ctx.getPackageName(), R.layout.gp);
            remoteViews.setTextViewText(R.id.he, ctx.getString(R.string.jn));
            remoteViews.setTextViewText(R.id.z4, ctx.getString(R.string.jm));
            remoteViews.setImageViewResource(R.id.a04, R.drawable.pb);
            remoteViews.setImageViewResource(R.id.a2j, R.drawable.pc);
            builder.setContent(remoteViews);
            // A tap sends the "open_smart_lock" broadcast to MnNBR instead of
            // opening an activity.
            Intent intent = new Intent(ctx, MnNBR.class);
            intent.setAction("open_smart_lock");
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one broadcast PendingIntent for this
            // MnNBR intent across calls.
            PendingIntent contentIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
            builder.setDeleteIntent(NotificationCanceller.getDeleteIntent(ctx, 116));
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            if (Build.VERSION.SDK_INT >= 16) {
                // Notification.priority exists only from API 16, hence the version check.
                notification.priority = Notification.PRIORITY_MAX;
            }
            NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(116, notification);
            StatsTracker.getInstance(ctx).trackEvent("lockscreen_guide", "notification", "show");
            final NotifyOverlay overlay = new NotifyOverlay(dispatcher.context);
            // Any exception while adding the window is dropped, so onShown below still runs.
            try {
                // visible is set only after addView returns, so a failed add leaves the overlay
                // marked hidden.
                if (!overlay.visible) {
                    overlay.windowManager.addView(overlay.view, overlay.layoutParams);
                    overlay.visible = true;
                    StatsTracker.getInstance(overlay.context).trackEvent("lockscreen_guide", "overlay", "show");
                    // Removing pending message 0 first keeps a single timer; it fires after 5
                    // seconds when the overlay's state is 3 and after 10 seconds otherwise.
                    overlay.handler.removeMessages(0);
                    overlay.handler.sendEmptyMessageDelayed(0, overlay.state == 3 ? 5000 : 10000);
                }
            } catch (Exception localException) {
            }
            ad.onShown();
        } else {
            ad.status = 0;
        }
    }
}
